package com.jl;

/** A result row: sys_user's columns, the joined sys_dept as a nested object, and the group count */
public class UserVo extends User {

    private Dept sysDept;
    private Long count;

    public Dept getSysDept() {
        return sysDept;
    }

    public Long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "UserVo(id=" + getId() + ", userName=" + getUserName() + ", deptId=" + getDeptId() + ", age=" + getAge()
                + ", sysDept=" + sysDept + ", count=" + count + ")";
    }
}
