/*
 * Callback that receives a parsed WsPlusInformationResponseVo from the information service.
 */
package com.fenvarix.wacclientlib.interfaces;

import com.fenvarix.wacclientlib.pojos.WsPlusInformationResponseVo;

public interface WsPlusInformationResponseListener {
    void onWsPlusInformationResponse(WsPlusInformationResponseVo wsPlusInformationResponseVo);
}
