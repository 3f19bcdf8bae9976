package app.sbox.kmp.moatv.browse

import com.sbox.common.json.JsonObject

/**
 * Shared profile value; reads and writes go to the shared field of CastPlayerViewModel.
 */
internal object ProfileSettingsHolder {
    /**
     * There is no backing field, so a write here is seen by every reader of sharedParams.
     */
    var settings: JsonObject
        set(v) { CastPlayerViewModel.sharedParams = v }
        get() = CastPlayerViewModel.sharedParams
}
