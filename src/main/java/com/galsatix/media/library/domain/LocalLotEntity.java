package com.galsatix.media.library.domain;

/**
 * 本地呼叫事件。字段与 LotEntity 相同（LocalLotAnswerActivity 按 LotEntity 使用它），
 * 只以类型选中 LocalLotAnswerActivity。
 */
public class LocalLotEntity extends LotEntity {
}
