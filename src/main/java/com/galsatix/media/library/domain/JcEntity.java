package com.galsatix.media.library.domain;

/**
 * 普通对讲呼叫（无服务端呼叫事件），选中 JcAnswerActivity。
 */
public class JcEntity extends BaseEntity {
}
