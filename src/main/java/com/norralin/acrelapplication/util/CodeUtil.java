/*
 * Turns a status code string, or the text key "JSONException", into one short toast whose text
 * comes from the app's string resources. Each listed code has its own resource, and any unlisted
 * value falls through to a generic failure message. For code "5000" it also posts the caller's
 * exception message and a saved "BaseIpAddress" preference to a log upload endpoint through
 * OkHttpUtils. The class keeps no state between calls. The only outside inputs are the context
 * passed in and whatever SharedPreferencesUtils has stored.
 */
package com.norralin.acrelapplication.util;

import android.content.Context;
import android.widget.Toast;

import com.norralin.acrelapplication.R;
import com.norralin.acrelapplication.entity.Consts;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Holds one static helper and no fields, so it is used without creating an instance, and calls
 * cannot share or disturb any state inside it.
 */
public class CodeUtil {

    /**
     * Shows exactly one short toast per call, picked by code, and returns nothing, so callers
     * cannot tell whether their code was recognised or fell to the default. mContext resolves the
     * string resource and, on the "5000" path, is also used to read preferences. exceptionMessage
     * is read only on the "5000" path, so for every other code its value has no effect.
     */
    public static void showCodeTip(Context mContext, String code, String exceptionMessage) {
        // A String switch matches on equals, so matching is exact and case-sensitive: "200"
        // matches, while " 200", "0200" or "200.0" all reach default. A null code makes the switch
        // throw NullPointerException before any toast is made, so callers must pass a non-null
        // value. The order of the cases has no effect on which one runs.
        switch (code) {
            // A text key rather than a number; only this exact spelling and casing reaches
            // json_exception, so "jsonexception" or "JsonException" would show the generic
            // call_fail text instead.
            case "JSONException":
                // Toast.makeText resolves the resource id through mContext, so the text follows
                // that context's locale and configuration. Like any Toast call, it must run on a
                // thread with a Looper, which is normally the main thread.
                Toast.makeText(mContext, R.string.json_exception, Toast.LENGTH_SHORT).show();
                break;
            // Each case below follows the same pattern: make a short toast from the resource named
            // after the code, then break. Adding a code means adding both a case here and a
            // matching code_ string resource, because R.string.code_xxx must exist for this file
            // to compile.
            case "200":
                Toast.makeText(mContext, R.string.code_200, Toast.LENGTH_SHORT).show();
                break;
            case "201":
                Toast.makeText(mContext, R.string.code_201, Toast.LENGTH_SHORT).show();
                break;
            case "205":
                Toast.makeText(mContext, R.string.code_205, Toast.LENGTH_SHORT).show();
                break;
            case "300":
                Toast.makeText(mContext, R.string.code_300, Toast.LENGTH_SHORT).show();
                break;
            case "301":
                Toast.makeText(mContext, R.string.code_301, Toast.LENGTH_SHORT).show();
                break;
            case "320":
                Toast.makeText(mContext, R.string.code_320, Toast.LENGTH_SHORT).show();
                break;
            case "321":
                Toast.makeText(mContext, R.string.code_321, Toast.LENGTH_SHORT).show();
                break;
            case "322":
                Toast.makeText(mContext, R.string.code_322, Toast.LENGTH_SHORT).show();
                break;
            case "323":
                Toast.makeText(mContext, R.string.code_323, Toast.LENGTH_SHORT).show();
                break;
            case "324":
                Toast.makeText(mContext, R.string.code_324, Toast.LENGTH_SHORT).show();
                break;
            case "325":
                Toast.makeText(mContext, R.string.code_325, Toast.LENGTH_SHORT).show();
                break;
            case "326":
                Toast.makeText(mContext, R.string.code_326, Toast.LENGTH_SHORT).show();
                break;
            case "327":
                Toast.makeText(mContext, R.string.code_327, Toast.LENGTH_SHORT).show();
                break;
            case "328":
                Toast.makeText(mContext, R.string.code_328, Toast.LENGTH_SHORT).show();
                break;
            case "329":
                Toast.makeText(mContext, R.string.code_329, Toast.LENGTH_SHORT).show();
                break;
            case "330":
                Toast.makeText(mContext, R.string.code_330, Toast.LENGTH_SHORT).show();
                break;
            case "331":
                Toast.makeText(mContext, R.string.code_331, Toast.LENGTH_SHORT).show();
                break;
            case "332":
                Toast.makeText(mContext, R.string.code_332, Toast.LENGTH_SHORT).show();
                break;
            case "333":
                Toast.makeText(mContext, R.string.code_333, Toast.LENGTH_SHORT).show();
                break;
            case "334":
                Toast.makeText(mContext, R.string.code_334, Toast.LENGTH_SHORT).show();
                break;
            case "335":
                Toast.makeText(mContext, R.string.code_335, Toast.LENGTH_SHORT).show();
                break;
            case "336":
                Toast.makeText(mContext, R.string.code_336, Toast.LENGTH_SHORT).show();
                break;
            // There is no case for "337", so that value reaches default and shows call_fail rather
            // than a code-specific message.
            case "338":
                Toast.makeText(mContext, R.string.code_338, Toast.LENGTH_SHORT).show();
                break;
            case "339":
                Toast.makeText(mContext, R.string.code_339, Toast.LENGTH_SHORT).show();
                break;
            case "340":
                Toast.makeText(mContext, R.string.code_340, Toast.LENGTH_SHORT).show();
                break;
            case "341":
                Toast.makeText(mContext, R.string.code_341, Toast.LENGTH_SHORT).show();
                break;
            case "342":
                Toast.makeText(mContext, R.string.code_342, Toast.LENGTH_SHORT).show();
                break;
            case "343":
                Toast.makeText(mContext, R.string.code_343, Toast.LENGTH_SHORT).show();
                break;
            case "344":
                Toast.makeText(mContext, R.string.code_344, Toast.LENGTH_SHORT).show();
                break;
            case "345":
                Toast.makeText(mContext, R.string.code_345, Toast.LENGTH_SHORT).show();
                break;
            case "346":
                Toast.makeText(mContext, R.string.code_346, Toast.LENGTH_SHORT).show();
                break;
            case "347":
                Toast.makeText(mContext, R.string.code_347, Toast.LENGTH_SHORT).show();
                break;
            // A four-digit code placed among the 300s; since case order does not matter, this
            // position changes nothing, and only the exact text "4001" reaches code_4001.
            case "4001":
                Toast.makeText(mContext, R.string.code_4001, Toast.LENGTH_SHORT).show();
                break;
            // "600" sits here, out of numeric order, and "302" to "309" follow it; the jump back
            // to lower numbers has no effect on matching.
            case "600":
                Toast.makeText(mContext, R.string.code_600, Toast.LENGTH_SHORT).show();
                break;
            case "302":
                Toast.makeText(mContext, R.string.code_302, Toast.LENGTH_SHORT).show();
                break;
            case "303":
                Toast.makeText(mContext, R.string.code_303, Toast.LENGTH_SHORT).show();
                break;
            case "304":
                Toast.makeText(mContext, R.string.code_304, Toast.LENGTH_SHORT).show();
                break;
            case "305":
                Toast.makeText(mContext, R.string.code_305, Toast.LENGTH_SHORT).show();
                break;
            case "306":
                Toast.makeText(mContext, R.string.code_306, Toast.LENGTH_SHORT).show();
                break;
            case "307":
                Toast.makeText(mContext, R.string.code_307, Toast.LENGTH_SHORT).show();
                break;
            case "308":
                Toast.makeText(mContext, R.string.code_308, Toast.LENGTH_SHORT).show();
                break;
            case "309":
                Toast.makeText(mContext, R.string.code_309, Toast.LENGTH_SHORT).show();
                break;
            case "348":
                Toast.makeText(mContext, R.string.code_348, Toast.LENGTH_SHORT).show();
                break;
            case "349":
                Toast.makeText(mContext, R.string.code_349, Toast.LENGTH_SHORT).show();
                break;
            case "350":
                Toast.makeText(mContext, R.string.code_350, Toast.LENGTH_SHORT).show();
                break;
            case "351":
                Toast.makeText(mContext, R.string.code_351, Toast.LENGTH_SHORT).show();
                break;
            case "352":
                Toast.makeText(mContext, R.string.code_352, Toast.LENGTH_SHORT).show();
                break;
            case "353":
                Toast.makeText(mContext, R.string.code_353, Toast.LENGTH_SHORT).show();
                break;
            case "354":
                Toast.makeText(mContext, R.string.code_354, Toast.LENGTH_SHORT).show();
                break;
            case "355":
                Toast.makeText(mContext, R.string.code_355, Toast.LENGTH_SHORT).show();
                break;
            case "356":
                Toast.makeText(mContext, R.string.code_356, Toast.LENGTH_SHORT).show();
                break;
            case "357":
                Toast.makeText(mContext, R.string.code_357, Toast.LENGTH_SHORT).show();
                break;
            case "358":
                Toast.makeText(mContext, R.string.code_358, Toast.LENGTH_SHORT).show();
                break;
            case "359":
                Toast.makeText(mContext, R.string.code_359, Toast.LENGTH_SHORT).show();
                break;
            case "360":
                Toast.makeText(mContext, R.string.code_360, Toast.LENGTH_SHORT).show();
                break;
            case "361":
                Toast.makeText(mContext, R.string.code_361, Toast.LENGTH_SHORT).show();
                break;
            case "362":
                Toast.makeText(mContext, R.string.code_362, Toast.LENGTH_SHORT).show();
                break;
            case "363":
                Toast.makeText(mContext, R.string.code_363, Toast.LENGTH_SHORT).show();
                break;
            case "364":
                Toast.makeText(mContext, R.string.code_364, Toast.LENGTH_SHORT).show();
                break;
            case "365":
                Toast.makeText(mContext, R.string.code_365, Toast.LENGTH_SHORT).show();
                break;
            case "366":
                Toast.makeText(mContext, R.string.code_366, Toast.LENGTH_SHORT).show();
                break;
            case "367":
                Toast.makeText(mContext, R.string.code_367, Toast.LENGTH_SHORT).show();
                break;
            case "368":
                Toast.makeText(mContext, R.string.code_368, Toast.LENGTH_SHORT).show();
                break;
            case "369":
                Toast.makeText(mContext, R.string.code_369, Toast.LENGTH_SHORT).show();
                break;
            case "370":
                Toast.makeText(mContext, R.string.code_370, Toast.LENGTH_SHORT).show();
                break;
            case "371":
                Toast.makeText(mContext, R.string.code_371, Toast.LENGTH_SHORT).show();
                break;
            case "372":
                Toast.makeText(mContext, R.string.code_372, Toast.LENGTH_SHORT).show();
                break;
            case "373":
                Toast.makeText(mContext, R.string.code_373, Toast.LENGTH_SHORT).show();
                break;
            case "374":
                Toast.makeText(mContext, R.string.code_374, Toast.LENGTH_SHORT).show();
                break;
            case "375":
                Toast.makeText(mContext, R.string.code_375, Toast.LENGTH_SHORT).show();
                break;
            case "376":
                Toast.makeText(mContext, R.string.code_376, Toast.LENGTH_SHORT).show();
                break;
            case "377":
                Toast.makeText(mContext, R.string.code_377, Toast.LENGTH_SHORT).show();
                break;
            case "378":
                Toast.makeText(mContext, R.string.code_378, Toast.LENGTH_SHORT).show();
                break;
            case "379":
                Toast.makeText(mContext, R.string.code_379, Toast.LENGTH_SHORT).show();
                break;
            case "380":
                Toast.makeText(mContext, R.string.code_380, Toast.LENGTH_SHORT).show();
                break;
            case "381":
                Toast.makeText(mContext, R.string.code_381, Toast.LENGTH_SHORT).show();
                break;
            case "382":
                Toast.makeText(mContext, R.string.code_382, Toast.LENGTH_SHORT).show();
                break;
            case "383":
                Toast.makeText(mContext, R.string.code_383, Toast.LENGTH_SHORT).show();
                break;
            case "384":
                Toast.makeText(mContext, R.string.code_384, Toast.LENGTH_SHORT).show();
                break;
            case "385":
                Toast.makeText(mContext, R.string.code_385, Toast.LENGTH_SHORT).show();
                break;
            case "386":
                Toast.makeText(mContext, R.string.code_386, Toast.LENGTH_SHORT).show();
                break;
            case "387":
                Toast.makeText(mContext, R.string.code_387, Toast.LENGTH_SHORT).show();
                break;
            case "388":
                Toast.makeText(mContext, R.string.code_388, Toast.LENGTH_SHORT).show();
                break;
            case "389":
                Toast.makeText(mContext, R.string.code_389, Toast.LENGTH_SHORT).show();
                break;
            case "390":
                Toast.makeText(mContext, R.string.code_390, Toast.LENGTH_SHORT).show();
                break;
            case "391":
                Toast.makeText(mContext, R.string.code_391, Toast.LENGTH_SHORT).show();
                break;
            case "392":
                Toast.makeText(mContext, R.string.code_392, Toast.LENGTH_SHORT).show();
                break;
            case "393":
                Toast.makeText(mContext, R.string.code_393, Toast.LENGTH_SHORT).show();
                break;
            case "394":
                Toast.makeText(mContext, R.string.code_394, Toast.LENGTH_SHORT).show();
                break;
            case "395":
                Toast.makeText(mContext, R.string.code_395, Toast.LENGTH_SHORT).show();
                break;
            case "396":
                Toast.makeText(mContext, R.string.code_396, Toast.LENGTH_SHORT).show();
                break;
            case "397":
                Toast.makeText(mContext, R.string.code_397, Toast.LENGTH_SHORT).show();
                break;
            case "398":
                Toast.makeText(mContext, R.string.code_398, Toast.LENGTH_SHORT).show();
                break;
            case "399":
                Toast.makeText(mContext, R.string.code_399, Toast.LENGTH_SHORT).show();
                break;
            // "400" and "4001" are separate labels and the switch never matches on a prefix, so
            // "400" always shows code_400 and "4001" always shows code_4001.
            case "400":
                Toast.makeText(mContext, R.string.code_400, Toast.LENGTH_SHORT).show();
                break;
            case "401":
                Toast.makeText(mContext, R.string.code_401, Toast.LENGTH_SHORT).show();
                break;
            case "402":
                Toast.makeText(mContext, R.string.code_402, Toast.LENGTH_SHORT).show();
                break;
            case "403":
                Toast.makeText(mContext, R.string.code_403, Toast.LENGTH_SHORT).show();
                break;
            // No "404" case exists, so that value reaches default and shows call_fail.
            case "405":
                Toast.makeText(mContext, R.string.code_405, Toast.LENGTH_SHORT).show();
                break;
            case "406":
                Toast.makeText(mContext, R.string.code_406, Toast.LENGTH_SHORT).show();
                break;
            case "407":
                Toast.makeText(mContext, R.string.code_407, Toast.LENGTH_SHORT).show();
                break;
            case "408":
                Toast.makeText(mContext, R.string.code_408, Toast.LENGTH_SHORT).show();
                break;
            case "409":
                Toast.makeText(mContext, R.string.code_409, Toast.LENGTH_SHORT).show();
                break;
            // "410" has no case either, so after "409" the next code with its own message is
            // "411"; "410" shows call_fail.
            case "411":
                Toast.makeText(mContext, R.string.code_411, Toast.LENGTH_SHORT).show();
                break;
            case "412":
                Toast.makeText(mContext, R.string.code_412, Toast.LENGTH_SHORT).show();
                break;
            case "451":
                Toast.makeText(mContext, R.string.code_451, Toast.LENGTH_SHORT).show();
                break;
            case "464":
                Toast.makeText(mContext, R.string.code_464, Toast.LENGTH_SHORT).show();
                break;
            case "700":
                Toast.makeText(mContext, R.string.code_700, Toast.LENGTH_SHORT).show();
                break;
            // "1000" and "10001" are unrelated labels; "10001" is not treated as "1000" plus a
            // digit, and a value like "10000" matches neither and goes to default.
            case "1000":
                Toast.makeText(mContext, R.string.code_1000, Toast.LENGTH_SHORT).show();
                break;
            case "10001":
                Toast.makeText(mContext, R.string.code_10001, Toast.LENGTH_SHORT).show();
                break;
            // The toast for "5000" is queued before the preference read, so a ClassCastException
            // from the cast below, raised when the stored value is not a String, would leave
            // showCodeTip after the toast has already been queued and before any upload is built.
            case "5000":
                Toast.makeText(mContext, R.string.code_5000, Toast.LENGTH_SHORT).show();
                // Only code "5000" does more than show a toast. The toast is queued first, then
                // "BaseIpAddress" is read with "" as the default, so when nothing was saved the
                // upload still goes out with an empty ip value. The cast expects the stored value
                // to be a String. The post always goes to the fixed Consts.norralinIpAddress host;
                // the saved ip travels only as a form parameter.
                String ip = (String) SharedPreferencesUtils.getParam(mContext, "BaseIpAddress", "");

                // Report the exception message to the server
                OkHttpUtils.post().url(Consts.norralinIpAddress + "/SubstationWEBV2/main/uploadExceptionLog").addParams("ip", ip)
                        .addParams("exceptionMessage", exceptionMessage)
                        .build().execute(new StringCallback() {
                    // The upload outcome is ignored. A network error or exception passed here is
                    // dropped with no retry, toast or log, so a failed report leaves nothing on
                    // the device to show it happened.
                    @Override
                    public void onError(Call call, Exception e, int i) {
                    }

                    // The server's reply string is discarded, so nothing checks whether the log
                    // was accepted. The user sees only the code_5000 toast that was queued before
                    // the post.
                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
                // The break leaves the switch as soon as the request has been handed to execute.
                // Neither callback feeds anything back into this method, so showCodeTip has no
                // return path for the upload result.
                break;
            // Codes "0" and "1" are plain text keys like the rest. A caller holding an int has to
            // turn it into text first; String.valueOf(0) gives "0", which matches here.
            case "0":
                Toast.makeText(mContext, R.string.code_0, Toast.LENGTH_SHORT).show();
                break;
            case "1":
                Toast.makeText(mContext, R.string.code_1, Toast.LENGTH_SHORT).show();
                break;
            case "101":
                Toast.makeText(mContext, R.string.code_101, Toast.LENGTH_SHORT).show();
                break;
            case "105":
                Toast.makeText(mContext, R.string.code_105, Toast.LENGTH_SHORT).show();
                break;
            case "144":
                Toast.makeText(mContext, R.string.code_144, Toast.LENGTH_SHORT).show();
                break;
            case "145":
                Toast.makeText(mContext, R.string.code_145, Toast.LENGTH_SHORT).show();
                break;
            case "146":
                Toast.makeText(mContext, R.string.code_146, Toast.LENGTH_SHORT).show();
                break;
            case "147":
                Toast.makeText(mContext, R.string.code_147, Toast.LENGTH_SHORT).show();
                break;
            case "148":
                Toast.makeText(mContext, R.string.code_148, Toast.LENGTH_SHORT).show();
                break;
            // The "310" to "319" block is listed apart from "300" to "309" and "320" onward.
            // Placement does not affect matching, but before adding a code the whole switch should
            // be searched for it, since Java rejects duplicate case labels at compile time.
            case "310":
                Toast.makeText(mContext, R.string.code_310, Toast.LENGTH_SHORT).show();
                break;
            case "311":
                Toast.makeText(mContext, R.string.code_311, Toast.LENGTH_SHORT).show();
                break;
            case "312":
                Toast.makeText(mContext, R.string.code_312, Toast.LENGTH_SHORT).show();
                break;
            case "313":
                Toast.makeText(mContext, R.string.code_313, Toast.LENGTH_SHORT).show();
                break;
            case "314":
                Toast.makeText(mContext, R.string.code_314, Toast.LENGTH_SHORT).show();
                break;
            case "315":
                Toast.makeText(mContext, R.string.code_315, Toast.LENGTH_SHORT).show();
                break;
            case "316":
                Toast.makeText(mContext, R.string.code_316, Toast.LENGTH_SHORT).show();
                break;
            case "317":
                Toast.makeText(mContext, R.string.code_317, Toast.LENGTH_SHORT).show();
                break;
            case "318":
                Toast.makeText(mContext, R.string.code_318, Toast.LENGTH_SHORT).show();
                break;
            case "319":
                Toast.makeText(mContext, R.string.code_319, Toast.LENGTH_SHORT).show();
                break;
            // The 100-range codes are spread across several places in this switch ("101" and "105"
            // earlier, "107" onward here). A search for a code number is the reliable way to find
            // its case.
            case "107":
                Toast.makeText(mContext, R.string.code_107, Toast.LENGTH_SHORT).show();
                break;
            case "108":
                Toast.makeText(mContext, R.string.code_108, Toast.LENGTH_SHORT).show();
                break;
            case "109":
                Toast.makeText(mContext, R.string.code_109, Toast.LENGTH_SHORT).show();
                break;
            case "120":
                Toast.makeText(mContext, R.string.code_120, Toast.LENGTH_SHORT).show();
                break;
            case "125":
                Toast.makeText(mContext, R.string.code_125, Toast.LENGTH_SHORT).show();
                break;
            case "126":
                Toast.makeText(mContext, R.string.code_126, Toast.LENGTH_SHORT).show();
                break;
            case "127":
                Toast.makeText(mContext, R.string.code_127, Toast.LENGTH_SHORT).show();
                break;
            case "128":
                Toast.makeText(mContext, R.string.code_128, Toast.LENGTH_SHORT).show();
                break;
            case "129":
                Toast.makeText(mContext, R.string.code_129, Toast.LENGTH_SHORT).show();
                break;
            case "130":
                Toast.makeText(mContext, R.string.code_130, Toast.LENGTH_SHORT).show();
                break;
            case "140":
                Toast.makeText(mContext, R.string.code_140, Toast.LENGTH_SHORT).show();
                break;
            case "141":
                Toast.makeText(mContext, R.string.code_141, Toast.LENGTH_SHORT).show();
                break;
            case "142":
                Toast.makeText(mContext, R.string.code_142, Toast.LENGTH_SHORT).show();
                break;
            case "143":
                Toast.makeText(mContext, R.string.code_143, Toast.LENGTH_SHORT).show();
                break;
            // Matches only "500". The label "5000" above is separate and keeps its upload step,
            // while "500" only shows code_500 and never reads preferences or sends
            // exceptionMessage.
            case "500":
                Toast.makeText(mContext, R.string.code_500, Toast.LENGTH_SHORT).show();
                break;
            // Catches every value not listed above, including unlisted numbers, text in another
            // casing and values with surrounding spaces. It shows the generic call_fail string
            // and, unlike "5000", never uploads exceptionMessage.
            default:
                Toast.makeText(mContext, R.string.call_fail, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
