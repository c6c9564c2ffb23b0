/*
 * Runs JLJoin queries against the test data with a full Spring context. From the assertions, the
 * data holds five users, one without a department; the departments Dev (1), Sales (2) and HR,
 * which has no users; and one role row, Tom's. Each test builds its query fresh, chains filters,
 * brackets, order or grouping, and checks counts and mapped rows.
 */
package com.jl;

import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.jl.annotation.JLTableName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@SpringBootTest
class JLJoinTest {

    /**
     * Only userId is mapped, which is enough to join sys_role on the user id.
     */
    @TableName("sys_role")
    public static class Role {
        private Long userId;

        public Long getUserId() {
            return userId;
        }
    }

    /** A result class whose field takes sys_dept's columns under another name */
    public static class UserDeptVo {
        private String userName;
        /**
         * UserVo gets the same columns through a field named sysDept, which is toCamelCase of the
         * table name. This field is named dept and is tied to the table by the annotation instead.
         */
        @JLTableName("sys_dept")
        private Dept dept;
    }

    @Autowired
    private JLJoin jlJoin;

    @Autowired
    private UserMapper userMapper;

    /** All five users, with their department where they have one */
    private JLJoin.Where users() {
        // Each call starts a new query, so conditions added in one assertion never carry into the
        // next.
        return jlJoin.from(User.class).left(Dept.class).on(User::getDeptId, Dept::getId);
    }

    private static List<String> names(List<UserVo> list) {
        return list.stream().map(UserVo::getUserName).collect(Collectors.toList());
    }

    private static UserVo byName(List<UserVo> list, String userName) {
        // get() throws when no row has that name. Objects.equals lets null find a right-join row
        // that has no user.
        return list.stream().filter(u -> Objects.equals(userName, u.getUserName())).findFirst().get();
    }

    @Test
    void joinAndList() {
        List<UserVo> list = jlJoin.from(User.class).inner(Dept.class).on(User::getDeptId, Dept::getId).list(UserVo.class);
        // The inner join drops Zoe, who has no department, leaving 4.
        assertEquals(4, list.size());
        UserVo anna = byName(list, "Anna");
        assertEquals(41, anna.getAge());
        assertEquals(2L, anna.getSysDept().getId());
        assertEquals("Sales", anna.getSysDept().getName());
    }

    @Test
    void outerJoinsKeepRowsWithoutMatch() {
        List<UserVo> left = users().list(UserVo.class);
        assertEquals(5, left.size());
        assertNull(byName(left, "Zoe").getSysDept());
        assertEquals("Dev", byName(left, "Tom").getSysDept().getName());

        // The right join keeps HR, which has no user, so 4 matched rows plus HR make 5.
        List<UserVo> right = jlJoin.from(User.class).right(Dept.class).on(User::getDeptId, Dept::getId).list(UserVo.class);
        assertEquals(5, right.size());
        assertEquals("HR", byName(right, null).getSysDept().getName());
    }

    @Test
    void moreTablesAndJoinConditions() {
        // Only Tom has a role row, so adding the second join leaves one row.
        List<UserVo> list = jlJoin.from(User.class).inner(Dept.class).inner(Role.class)
                .on(User::getDeptId, Dept::getId).on(User::getId, Role::getUserId).list(UserVo.class);
        assertEquals(1, list.size());
        assertEquals("Tom", list.get(0).getUserName());
        assertEquals("Dev", list.get(0).getSysDept().getName());
    }

    @Test
    void filters() {
        // The quote in O'Neil matches literally. The SQL-like string after it matches no name
        // rather than widening the filter.
        assertEquals(1, users().eq(User::getUserName, "O'Neil").count());
        assertEquals(0, users().eq(User::getUserName, "\\' or 1=1 -- ").count());
        assertEquals(2, users().gt(User::getAge, 30).le(User::getAge, 35).count());
        // The ages in range are at least 35 or under 26, which makes 3 rows.
        assertEquals(3, users().ge(User::getAge, 35).or().lt(User::getAge, 26).count());
        assertEquals(1, users().lt(User::getAge, 32).and().ne(User::getUserName, "Tom").count());
        assertEquals(3, users().like(User::getUserName, "o").count());
        assertEquals(2, users().in(User::getId, Arrays.asList(1, 2, 3)).notIn(User::getId, Arrays.asList(2)).count());
        // A null value and an empty list add no condition, and no name is a single space, so all 5
        // rows remain.
        assertEquals(5, users().eq(User::getUserName, null).ne(User::getUserName, " ")
                .in(User::getId, Collections.emptyList()).count());
        // The or() before a dropped condition leaves just the 2 rows with an age of 35 or more.
        assertEquals(2, users().ge(User::getAge, 35).or().eq(User::getUserName, null).count());
        // A leading and() is ignored, which gives the same result as eq alone.
        assertEquals(1, users().and().eq(User::getUserName, "Tom").count());
    }

    @Test
    void brackets() {
        // The brackets group the or, so deptId 2 and (Anna or Tom) keeps only Anna; Tom is in
        // department 1.
        assertEquals(1, users().eq(User::getDeptId, 2L)
                .brackets(new JLJoin.Brackets().eq(User::getUserName, "Anna").or().eq(User::getUserName, "Tom")).count());
        assertEquals(5, users().brackets(new JLJoin.Brackets().eq(User::getUserName, null)).count());
        // The leading or() and the trailing like with null drop out, leaving the name equal to
        // Tom.
        assertEquals(1, users().brackets(new JLJoin.Brackets().or().eq(User::getUserName, "Tom")
                .and().like(User::getUserName, null)).count());
    }

    @Test
    void object() {
        assertEquals("Sales", users().eq(User::getUserName, "Anna").object(UserVo.class).getSysDept().getName());
        // When no row matches, object returns null instead of throwing.
        assertNull(users().eq(User::getUserName, "Nobody").object(UserVo.class));
    }

    @Test
    void count() {
        assertEquals(4, jlJoin.from(User.class).inner(Dept.class).on(User::getDeptId, Dept::getId).count());
    }

    @Test
    void page() {
        // Page 3 of size 2 over 5 rows holds only the fifth row.
        IPage<UserVo> page = users().page(UserVo.class, new Page<>(3, 2));
        assertEquals(1, page.getRecords().size());
        assertEquals(5, page.getTotal());
    }

    @Test
    void order() {
        JLJoin.Order order = users().asc(User::getDeptId).desc(User::getAge);
        // Zoe, with no department, sorts first. Within department 1, ages descend.
        assertEquals(Arrays.asList("Zoe", "Jerry", "O'Neil", "Tom", "Anna"), names(order.list(UserVo.class)));
        // The same Order is reused for paging, and page 2 gives the third and fourth sorted rows.
        IPage<UserVo> page = order.page(UserVo.class, new Page<>(2, 2));
        assertEquals(Arrays.asList("O'Neil", "Tom"), names(page.getRecords()));
        assertEquals(5, page.getTotal());
    }

    @Test
    void group() {
        JLJoin.Group group = jlJoin.from(User.class, User::getId, User::getUserName, User::getAge).inner(Dept.class)
                .on(User::getDeptId, Dept::getId).group(User::getDeptId);
        // Two departments have users, so there are two groups.
        assertEquals(2, group.count());
        JLJoin.Order order = group.desc(User::getDeptId);
        // The total of a grouped page counts groups, not user rows.
        assertEquals(2, order.page(UserVo.class, new Page<>(2, 1)).getTotal());
        List<UserVo> list = order.list(UserVo.class);
        assertEquals(2, list.size());
        // Sorting deptId descending puts Sales first with one user. Department 1 has three users.
        assertEquals("Sales", list.get(0).getSysDept().getName());
        assertEquals(1L, list.get(0).getCount());
        assertEquals(1L, list.get(1).getDeptId());
        assertEquals(3L, list.get(1).getCount());
    }

    @Test
    void columnsLeftOut() {
        UserVo tom = jlJoin.from(User.class, User::getAge).inner(Dept.class, Dept::getName)
                .on(User::getDeptId, Dept::getId).eq(User::getUserName, "Tom").object(UserVo.class);
        // The id columns come back even though age and the department name are left out.
        assertEquals(1L, tom.getId());
        assertNull(tom.getAge());
        assertEquals(1L, tom.getSysDept().getId());
        assertNull(tom.getSysDept().getName());
    }

    @Test
    void tableNameAnnotation() {
        UserDeptVo anna = jlJoin.from(User.class).inner(Dept.class).on(User::getDeptId, Dept::getId)
                .eq(User::getUserName, "Anna").object(UserDeptVo.class);
        assertEquals("Anna", anna.userName);
        assertEquals("Sales", anna.dept.getName());
    }

    @Test
    void configPagesMapperQueries() {
        // Two records with a total of 5 show that paging limits plain mapper queries too, not only
        // JLJoin.
        IPage<User> page = userMapper.selectPage(new Page<>(1, 2), null);
        assertEquals(2, page.getRecords().size());
        assertEquals(5, page.getTotal());
    }
}
