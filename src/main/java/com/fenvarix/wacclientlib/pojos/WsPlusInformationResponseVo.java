/*
 * Reply type that adds nothing to NormalResponseVo's status flag and message.
 */
package com.fenvarix.wacclientlib.pojos;

public class WsPlusInformationResponseVo extends NormalResponseVo {
}
