// Stand-in for small-video-record2's AutoVBRMode: the automatic variable bit-rate setting (nothing is encoded here).
package com.mabeijianxi.smallvideorecord2.model;

public class AutoVBRMode {
}
