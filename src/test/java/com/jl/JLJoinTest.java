package com.jl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest
class JLJoinTest {

    @Autowired
    private JLJoin jlJoin;

    @Autowired
    private UserMapper userMapper;

    @Test
    void joinAndList() {
        List<UserVo> list = jlJoin.from(User.class).inner(Dept.class).on(User::getDeptId, Dept::getId).list(UserVo.class);
        assertEquals(4, list.size());
        UserVo anna = list.stream().filter(u -> "Anna".equals(u.getUserName())).findFirst().get();
        assertEquals(41, anna.getAge());
        assertEquals(2L, anna.getSysDept().getId());
        assertEquals("Sales", anna.getSysDept().getName());
    }

    @Test
    void configPagesMapperQueries() {
        IPage<User> page = userMapper.selectPage(new Page<>(1, 2), null);
        assertEquals(2, page.getRecords().size());
        assertEquals(5, page.getTotal());
    }
}
