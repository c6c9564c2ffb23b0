/*
 * Test entity mapped to sys_user. JLJoin tests name its columns through these getters, and UserVo
 * extends it to hold joined results.
 */
package com.jl;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("sys_user")
public class User {

    private Long id;
    private String userName;
    private Long deptId;
    private Integer age;

    public Long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public Long getDeptId() {
        return deptId;
    }

    public Integer getAge() {
        return age;
    }
}
