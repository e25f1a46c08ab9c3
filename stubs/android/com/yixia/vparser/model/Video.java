// Stand-in for VParser's Video: the playable address VParser.parse found.
package com.yixia.vparser.model;

public class Video {
    public String videoUri;
}
