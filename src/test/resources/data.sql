insert into sys_dept (id, name) values (1, 'Dev'), (2, 'Sales'), (3, 'HR');
insert into sys_user (id, user_name, dept_id, age) values
    (1, 'Tom', 1, 25), (2, 'Jerry', 1, 32), (3, 'Anna', 2, 41), (4, 'O''Neil', 1, 29), (5, 'Zoe', null, 35);
insert into sys_role (id, user_id, name) values (1, 1, 'admin'), (2, 5, 'guest');
