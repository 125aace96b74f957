/*
 * Mutable holder of AudioItem fields, defaulting to empty strings, zero duration and
 * SourceType.URI. It starts blank or as a copy of an item, can be edited field by field, and build
 * hands it to the AudioItem constructor.
 */
package com.mivorio.dev245803.app289620;

public final class AudioItemBuilder
{
  String album = "";
  String artist = "";
  String artworkPath = "";
  String description = "";
  int duration = 0;
  String id = "";
  SourceType sourceType = SourceType.URI;
  String title = "";
  String url = "";
  String year = "";
  String genre = "";

  public AudioItemBuilder() {
  }

  /**
   * Copies each builder field from the given item, so changing one field and calling build yields
   * an edited copy.
   */
  public AudioItemBuilder(AudioItem paramAudioItem)
  {
    id = paramAudioItem.id;
    title = paramAudioItem.title;
    artist = paramAudioItem.artist;
    sourceType = paramAudioItem.sourceType;
    album = paramAudioItem.album;
    artworkPath = paramAudioItem.artworkPath;
    url = paramAudioItem.url;
    duration = paramAudioItem.duration;
    description = paramAudioItem.description;
    year = paramAudioItem.year;
    genre = paramAudioItem.genre;
  }

  public final AudioItem build() {
    return new AudioItem(this);
  }
}
