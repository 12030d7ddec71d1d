/*
 * Static entry points to call once a browser-based Facebook OAuth step returns. Each one passes
 * the callback's code value to FacebookLinkage, either to continue player creation or to continue
 * account linking.
 */
package jp.obtarel.sakasho.api;

import unnamed.FacebookLinkage;

/**
 * 外部ブラウザでFacebookのOAuth承認を行った後に呼び出すインターフェースです。<br>
 */
public class SakashoFacebookWithBrowser {

	private SakashoFacebookWithBrowser() {}

	/**
     * FacebookでのOAuth後、プレイヤー作成のコンテキストを進める。
     *
     * @param codeHash
     *            コールバックで受け取った値を受け渡す。
     */
    public static void callCreatePlayerFromFacebookAfterOAuth(String codeHash) {
		FacebookLinkage.createPlayerFromFacebook(codeHash);
    }

    /**
     * FacebookでのOAuth後、Facebook連携のコンテキストを進める。
     *
     * @param codeHash
     *            コールバックで受け取った値を受け渡す。
     */
    public static void callLinkWithFacebookAfterOAuth(String codeHash) {
		FacebookLinkage.linkWithFacebook(codeHash);
    }
}
