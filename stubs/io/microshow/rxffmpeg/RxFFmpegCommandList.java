// Stand-in for the FFmpeg runner library's command list: the words of one ffmpeg command,
// starting with "ffmpeg" as the runner expects.
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

public class RxFFmpegCommandList {
    private final List<String> words = new ArrayList<>();

    public RxFFmpegCommandList() {
        words.add("ffmpeg");
    }

    public RxFFmpegCommandList append(String word) {
        words.add(word);
        return this;
    }

    public String[] build() {
        return words.toArray(new String[0]);
    }
}
