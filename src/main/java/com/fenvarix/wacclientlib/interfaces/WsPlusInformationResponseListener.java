package com.fenvarix.wacclientlib.interfaces;

import com.fenvarix.wacclientlib.pojos.WsPlusInformationResponseVo;

/** Receives the parsed answer of the WS-plus information call (null when the answer was not JSON). */
public interface WsPlusInformationResponseListener {
    void onWsPlusInformationResponse(WsPlusInformationResponseVo wsPlusInformationResponseVo);
}
