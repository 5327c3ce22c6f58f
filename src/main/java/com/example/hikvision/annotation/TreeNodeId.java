package com.example.hikvision.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 比如
 * <p>
 * id      |   label
 * 1            文件管理系统
 * 2    1        勤学
 * 3	2            Spring
 * 4	2            SpringMvc
 * 5	1            单点登录系统
 * 6	5            与学校系统对接
 * <p>
 * 则id  对应   TreeId，   pid 对应  TreeNodePid， label对应TreeNodeLabel
 * 如果有其他属性，需要在节点上显示，则加@TreeNodePidName属性
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodeId {
}
