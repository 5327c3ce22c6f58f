package com.example.hikvision.yyr.beans;

import com.example.hikvision.huhq.result.BaseResult;

/**
 * Reply of the registration submit (fastjson target): only the errcode/errmsg envelope it
 * inherits from BaseResult.
 */
public class BackResult extends BaseResult {
}
