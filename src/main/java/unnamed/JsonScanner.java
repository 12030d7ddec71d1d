/*
 * A recursive-descent checker for JSON held in a byte array; it reports each object member to a
 * callback as byte ranges plus a nesting depth, without building any values. parse resets position
 * and depth, so one scanner can make several passes over the same bytes and gives the same member
 * sequence each time. Reads out of range return 0, which serves as the end marker. A failed branch
 * restores position so that the next alternative starts from the same byte.
 */
package unnamed;

/**
 * JSONをイベントドリブンで処理するプロセッサです。
 */
public final class JsonScanner {

  /**
   * Ranges are half-open and the key range includes its quotes; a value range for an object or
   * array also includes any whitespace after its closing bracket, because consumeChar skips it.
   */
  public static interface MemberCallback {
    public abstract void onMember(byte[] data, int keyBegin, int keyEnd, int valueBegin, int valueEnd,
        int depth);
  }

  private final byte[] data;

  /**
   * Cursor and object depth shared by the recursive methods; each parse call resets both.
   */
  int position;
  int depth;

  public JsonScanner(byte[] data) {
    this.data = data;
  }

  public final boolean parse(MemberCallback callback) {
    position = 0;
    depth = 0;

    skipWhitespace();
    if (!parseValue(callback)) {
      return false;
    }

    skipWhitespace();
    // Reading past the array returns 0, so this checks that nothing but whitespace follows the
    // top-level value.
    if (byteAt(position) != 0) {
      return false;
    }

    return true;
  }

  private void skipWhitespace() {
    while (true) {
      byte b = byteAt(position);
      if (b == 0 || b != ' ' && b != '\t' && b != '\r' && b != '\n') {
        break;
      }
      position += 1;
    }
  }

  /**
   * Tries false, null, true, object, array, number and string in that order and stops at the first
   * one that matches.
   */
  private boolean parseValue(MemberCallback callback) {
    final int start = position;
    boolean result = false;

    do {
      int pos = position;
      // Each && step advances position even on a mismatch, so position is restored from pos before
      // the next alternative is tried.
      if (byteAt(position++) == 'f' && byteAt(position++) == 'a' && byteAt(position++) == 'l'
          && byteAt(position++) == 's' && byteAt(position++) == 'e') {
        result = true;
        break;
      } else {
        position = pos;
      }

      pos = position;
      if (byteAt(position++) == 'n' && byteAt(position++) == 'u' && byteAt(position++) == 'l'
          && byteAt(position++) == 'l') {
        result = true;
        break;
      } else {
        position = pos;
      }

      pos = position;
      if (byteAt(position++) == 't' && byteAt(position++) == 'r' && byteAt(position++) == 'u'
          && byteAt(position++) == 'e') {
        result = true;
        break;
      } else {
        position = pos;
      }

      pos = position;
      do {
        if (!consumeChar(callback, '{')) {
          position = pos;
          break;
        }
        // depth is raised before the members are parsed, so members of the top-level object are
        // reported with depth 1.
        depth += 1;

        // 最初のメンバが読めなければ空のオブジェクトとして '}' を確認する
        if (parseMember(callback)) {
          boolean memberMissing = false;
          while (true) {
            // 2項目以降
            if (!consumeChar(callback, ',')) {
              break;
            }
            if (!parseMember(callback)) {
              memberMissing = true;
              break;
            }
          }
          if (memberMissing) {
            position = pos;
            break;
          }
        }

        if (!consumeChar(callback, '}')) {
          position = pos;
          break;
        }
        depth -= 1;
        result = true;
      } while (false);
      if (result) {
        break;
      }

      pos = position;
      do {
        if (!consumeChar(callback, '[')) {
          position = pos;
          break;
        }

        // 最初の要素が読めなければ空の配列として ']' を確認する
        if (parseValue(callback)) {
          boolean elementMissing = false;
          while (true) {
            // 2項目以降
            if (!consumeChar(callback, ',')) {
              break;
            }
            if (!parseValue(callback)) {
              elementMissing = true;
              break;
            }
          }
          if (elementMissing) {
            position = pos;
            break;
          }
        }

        if (!consumeChar(callback, ']')) {
          position = pos;
          break;
        }
        result = true;
      } while (false);
      if (result) {
        break;
      }

      pos = position;
      do {
        // Numbers follow the JSON grammar: no leading zeros, at least one digit after '.', and an
        // exponent with an optional sign.
        if (byteAt(position) == '-') {
          position += 1;
        }

        byte b = byteAt(position++);
        // A leading '0' is taken alone, so "012" stops after the 0 and then fails where the caller
        // expects ',', a closing bracket or the end.
        if (b != '0') {
          // SINGLE -> INT
          if ((b >= '1' && b <= '9') == false) {
            position = pos;
            break;
          }

          while (isDigit(byteAt(position))) {
            position += 1;
          }
        }

        if (byteAt(position) == '.') {
          position += 1;

          // At least one digit must follow '.', so "1." is rejected and position returns to the
          // start of the number.
          if (!isDigit(byteAt(position++))) {
            position = pos;
            break;
          }

          while (isDigit(byteAt(position))) {
            position += 1;
          }
        }

        // EXP
        b = byteAt(position);
        if (b == 'e' || b == 'E') {
          position += 1;

          b = byteAt(position);
          if (b == '-' || b == '+') {
            position += 1;
          }
          if (!isDigit(byteAt(position++))) {
            position = pos;
            break;
          }

          while (isDigit(byteAt(position))) {
            position += 1;
          }
        }
        result = true;
      } while (false);
      if (result) {
        break;
      }

      // Strings are tried last; if that fails too, position returns to where this value began.
      result = parseString(callback);
      if (!result) {
        position = start;
      }
    } while (false);

    return result;
  }

  /**
   * keyBegin is at the opening quote because consuming the preceding '{' or ',' skipped
   * whitespace; the callback fires only after the value parses, so nested members are reported
   * before the member that contains them.
   */
  private boolean parseMember(MemberCallback callback) {
    final int begin = position;
    int keyBegin = position;
    if (parseString(callback)) {
      int keyEnd = position;
      // ':' ws
      if (consumeChar(callback, ':')) {
        int valueBegin = position;
        if (parseValue(callback)) {
          int valueEnd = position;
          if (callback != null) {
            callback.onMember(data, keyBegin, keyEnd, valueBegin, valueEnd, depth);
          }
          return true;
        }
      }
    }
    position = begin;
    return false;
  }

  /**
   * Accepts a quoted run in which a backslash skips the next byte, so \" does not close the
   * string; escapes are not otherwise checked, and data that ends inside the string makes it fail.
   */
  private boolean parseString(MemberCallback callback) {
    final int begin = position;

    boolean result = false;

    do {
      if (byteAt(position++) != '"') {
        break;
      }

      while (true) {
        int pos = position;
        byte b = byteAt(position);
        if (b != 0 && b != '"' && b != '\\') {
          position += 1;
          continue;
        }
        if (byteAt(position) != '\\') {
          position = pos;
          break;
        }
        position += 1;
        if (byteAt(position++) == 0) {
          position = pos;
          break;
        }
      }

      if (byteAt(position++) != '"') {
        break;
      }
      result = true;
    } while (false);
    if (!result) {
      position = begin;
    }

    return result;
  }

  private static boolean isDigit(byte b) {
    return b >= '0' && b <= '9';
  }

  private byte byteAt(int index) {
    if (index < 0 || index >= data.length) {
      return 0;
    } else {
      return data[index];
    }
  }

  /**
   * Skips whitespace on both sides of the expected character so callers start at the next token;
   * on a mismatch nothing is consumed.
   */
  private boolean consumeChar(MemberCallback callback, char c) {
    final int begin = position;
    skipWhitespace();
    if (byteAt(position++) == c) {
      skipWhitespace();
      return true;
    } else {
      position = begin;
      return false;
    }
  }

}
