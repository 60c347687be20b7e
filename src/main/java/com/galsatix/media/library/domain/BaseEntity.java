package com.galsatix.media.library.domain;

/**
 * 对讲业务实体的基类。JsMediaManager 与 TalkService 按其实际类型选择接听界面。
 */
public class BaseEntity {
}
