drop table if exists sys_user;
drop table if exists sys_dept;
create table sys_dept (id bigint primary key, name varchar(64));
create table sys_user (id bigint primary key, user_name varchar(64), dept_id bigint, age int);
drop table if exists sys_role;
create table sys_role (id bigint primary key, user_id bigint, name varchar(64));
