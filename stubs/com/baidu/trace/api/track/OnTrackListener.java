// Stand-in for the Baidu trace SDK (not served here): receives a history track answer.
package com.baidu.trace.api.track;

public interface OnTrackListener {

    void onHistoryTrackCallback(HistoryTrackResponse response);
}
