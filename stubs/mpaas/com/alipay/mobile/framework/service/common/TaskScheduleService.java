// Stand-in for the mPaaS framework (not served by any registry): the task scheduling service (type only).
package com.alipay.mobile.framework.service.common;

public abstract class TaskScheduleService {
}
