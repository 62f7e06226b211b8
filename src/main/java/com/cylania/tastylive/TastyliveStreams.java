package com.cylania.tastylive;

import jsinterop.annotations.JsProperty;

public class TastyliveStreams {

  private String liveHlsId;

  private String liveHls;

  private String liveRtmp;

  private String liveAudio;

  public String getLiveHlsId() {
    return liveHlsId;
  }

  public void setLiveHlsId(String liveHlsId) {
    this.liveHlsId = liveHlsId;
  }

  public @JsProperty String getLiveHls() {
    return liveHls;
  }

  public void setLiveHls(String liveHls) {
    this.liveHls = liveHls;
  }

  public String getLiveRtmp() {
    return liveRtmp;
  }

  public void setLiveRtmp(String liveRtmp) {
    this.liveRtmp = liveRtmp;
  }

  public String getLiveAudio() {
    return liveAudio;
  }

  public void setLiveAudio(String liveAudio) {
    this.liveAudio = liveAudio;
  }
}
