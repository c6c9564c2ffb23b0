/*
 * Registers a MyBatis-Plus pagination interceptor as a Spring bean and scans every package under
 * com.jl for mapper interfaces.
 */
package com.jl.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

// 模糊扫描
@MapperScan("com.jl")
@Component
public class JLMyBatisPlusConfig {
    @Bean
    public PaginationInterceptor paginationInterceptor() {
        // Built with the no-argument constructor, so it uses the library's default settings.
        return new PaginationInterceptor();
    }
}
