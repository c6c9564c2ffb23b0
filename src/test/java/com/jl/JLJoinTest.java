package com.jl;

import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;
import java.util.Objects;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@SpringBootTest
class JLJoinTest {

    @TableName("sys_role")
    public static class Role {
        private Long userId;

        public Long getUserId() {
            return userId;
        }
    }

    @Autowired
    private JLJoin jlJoin;

    private static UserVo byName(List<UserVo> list, String userName) {
        return list.stream().filter(u -> Objects.equals(userName, u.getUserName())).findFirst().get();
    }

    @Autowired
    private UserMapper userMapper;

    @Test
    void joinAndList() {
        List<UserVo> list = jlJoin.from(User.class).inner(Dept.class).on(User::getDeptId, Dept::getId).list(UserVo.class);
        assertEquals(4, list.size());
        UserVo anna = byName(list, "Anna");
        assertEquals(41, anna.getAge());
        assertEquals(2L, anna.getSysDept().getId());
        assertEquals("Sales", anna.getSysDept().getName());
    }

    @Test
    void outerJoinsKeepRowsWithoutMatch() {
        List<UserVo> left = jlJoin.from(User.class).left(Dept.class).on(User::getDeptId, Dept::getId).list(UserVo.class);
        assertEquals(5, left.size());
        assertNull(byName(left, "Zoe").getSysDept());
        assertEquals("Dev", byName(left, "Tom").getSysDept().getName());

        List<UserVo> right = jlJoin.from(User.class).right(Dept.class).on(User::getDeptId, Dept::getId).list(UserVo.class);
        assertEquals(5, right.size());
        assertEquals("HR", byName(right, null).getSysDept().getName());
    }

    @Test
    void moreTablesAndJoinConditions() {
        List<UserVo> list = jlJoin.from(User.class).inner(Dept.class).inner(Role.class)
                .on(User::getDeptId, Dept::getId).on(User::getId, Role::getUserId).list(UserVo.class);
        assertEquals(1, list.size());
        assertEquals("Tom", list.get(0).getUserName());
        assertEquals("Dev", list.get(0).getSysDept().getName());
    }

    @Test
    void configPagesMapperQueries() {
        IPage<User> page = userMapper.selectPage(new Page<>(1, 2), null);
        assertEquals(2, page.getRecords().size());
        assertEquals(5, page.getTotal());
    }
}
