package com.fenvarix.wacclientlib.pojos;

/** The answer of the WS-plus information call: the usual status and message. */
public class WsPlusInformationResponseVo extends NormalResponseVo {
}
