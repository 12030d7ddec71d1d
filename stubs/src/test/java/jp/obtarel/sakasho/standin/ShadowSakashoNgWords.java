package jp.obtarel.sakasho.standin;

import jp.obtarel.sakasho.core.shimeharitsuru.SakashoNgWords;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.ErrorCode;

/** Stand-in for the native NG-word validator: a substring match against the banned words. */
@Implements(SakashoNgWords.class)
public class ShadowSakashoNgWords {
    private static String[] bannedWords;

    @Implementation
    protected static boolean isInitialized() {
        return bannedWords != null;
    }

    @Implementation
    protected static void initializeValidator(String systemDicPath, String userDicPath, String[] words,
            String[] excludeTargets) {
        bannedWords = words;
    }

    @Implementation
    protected static boolean validateWithValidator(String target) throws Exception {
        if (bannedWords == null) {
            throw new Exception(ErrorCode.VALIDATOR_NOT_INITIALIZED.message);
        }
        for (String word : bannedWords) {
            if (target.contains(word)) {
                return false;
            }
        }
        return true;
    }

    @Implementation
    protected static void finishValidator() {
        bannedWords = null;
    }
}
