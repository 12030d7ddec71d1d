/*
 * Static entry points called after Twitter OAuth that hand control to TwitterLinkage, either to
 * continue player creation or to continue account linking.
 */
package jp.obtarel.sakasho.api;

import unnamed.TwitterLinkage;

/**
 * TwitterのOAuth承認を行った後に呼び出すインターフェースです。<br>
 */
public class SakashoTwitter {

	private SakashoTwitter() {}

	/**
     * TwitterでのOAuth後、プレイヤー作成のコンテキストを進める。
     */
    public static void callCreatePlayerFromTwitterAfterOAuth() {
		TwitterLinkage.createPlayerFromTwitter();
    }

    /**
     * TwitterでのOAuth後、Twitter連携のコンテキストを進める。
     */
    public static void callLinkWithTwitterAfterOAuth() {
		TwitterLinkage.linkWithTwitter();
    }
}
