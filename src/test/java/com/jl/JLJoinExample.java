/*
 * Runs three joins of sys_user with sys_dept and prints the results. The queries are a plain list,
 * one page, and a per-department group, and each is built afresh from the JLJoin bean.
 */
package com.jl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/** The example back end: scans com.jl, so it finds JLJoin and JLMyBatisPlusConfig; the tests start it too */
@SpringBootApplication
public class JLJoinExample {

    public static void main(String[] args) {
        // Try-with-resources closes the context once the output is printed, so the program ends.
        try (ConfigurableApplicationContext context = SpringApplication.run(JLJoinExample.class, args)) {
            JLJoin jlJoin = context.getBean(JLJoin.class);

            System.out.println("Users with their departments:");
            jlJoin.from(User.class).inner(Dept.class).on(User::getDeptId, Dept::getId)
                    .list(UserVo.class).forEach(System.out::println);

            // Page(1, 2) asks for the first page of two rows. getTotal still counts every joined
            // row.
            IPage<UserVo> page = jlJoin.from(User.class).inner(Dept.class).on(User::getDeptId, Dept::getId)
                    .page(UserVo.class, new Page<>(1, 2));
            System.out.println("Page 1 (size 2) of " + page.getTotal() + ":");
            page.getRecords().forEach(System.out::println);

            System.out.println("Users per department:");
            // Getters passed to from are left out of the select, as JLJoinTest.columnsLeftOut
            // shows. That leaves deptId to group on, and each row's count holds the group size.
            jlJoin.from(User.class, User::getId, User::getUserName, User::getAge).inner(Dept.class)
                    .on(User::getDeptId, Dept::getId).group(User::getDeptId)
                    .list(UserVo.class).forEach(System.out::println);
        }
    }
}
