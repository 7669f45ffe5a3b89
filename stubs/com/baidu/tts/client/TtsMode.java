// Stand-in for the Baidu TTS SDK (com.baidu.tts.client, a download-only jar): the engine mode.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
