package com.jl;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/** Found by JLMyBatisPlusConfig's @MapperScan("com.jl") */
public interface UserMapper extends BaseMapper<User> {
}
