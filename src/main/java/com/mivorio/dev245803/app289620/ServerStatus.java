package com.mivorio.dev245803.app289620;

/**
 * The status a SHOUTcast server reports on its /7.html page: one line
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle"
 * inside the page body. streamstatus is 1 while a source is on the air.
 */
public final class ServerStatus {
    private static final ServerStatus EMPTY = new ServerStatus(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    ServerStatus(int currentListeners, int status, int peakListeners, int maxListeners,
                 int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The one "no status" result; callers compare it by identity.
     */
    public static ServerStatus empty() {
        return EMPTY;
    }

    /**
     * Reads the status line out of a /7.html page. Anything that is not such a line gives empty().
     * The song title is the rest of the line, so commas in it are kept.
     */
    public static ServerStatus parse(String page) {
        if (page == null) {
            return EMPTY;
        }
        String line = page.replaceAll("(?s)<[^>]*>", "").trim();
        String[] fields = line.split(",", 7);
        if (fields.length < 7) {
            return EMPTY;
        }
        try {
            return new ServerStatus(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /**
     * Non-zero while the stream is on the air.
     */
    public int getStatus() {
        return status;
    }

    public boolean isOnline() {
        return status != 0;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
