/*
 * Test entity mapped to sys_dept. Joins match its id and read its name back.
 */
package com.jl;

import com.baomidou.mybatisplus.annotation.TableName;

@TableName("sys_dept")
public class Dept {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Dept(id=" + id + ", name=" + name + ")";
    }
}
