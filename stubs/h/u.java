// Stand-in for the HTTP media type (h.u): hands on to okhttp3.MediaType.
package h;

import okhttp3.MediaType;

public final class u {
  private final MediaType mediaType;

  private u(MediaType mediaType) {
    this.mediaType = mediaType;
  }

  /** Parses a media type such as "application/json; charset=utf-8"; a malformed one throws. */
  public static u a(String value) {
    return new u(MediaType.get(value));
  }

  MediaType c() {
    return mediaType;
  }

  @Override
  public String toString() {
    return mediaType.toString();
  }
}
