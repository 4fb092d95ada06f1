/*
 * Holds the app's server addresses and one string key as compile-time constants. HOST and HOST1
 * are the two base addresses. LOGIN, HOME_PAGE, SHARE and ENCASH are built by appending a path to
 * HOST, so they follow any change to HOST, while every other address is written out in full.
 * FlashActivity reads HOME_ADS, HOME_VERSION and LOGIN from here.
 */
package com.mivevik.sina;

public class Config {

	 public static final String SHARERETURN = "http://api.sample-host.example/share.php";
	 public static final String HOME_VERSION = "http://api.sample-host.example/check_edition.php";
	 public static final String HELPER_VERSION = "http://api.sample-host.example/check_helper_edition.php";
	 public static final String ARTICLE = "http://api.sample-host.example/article_category.php";
	 public static final String ART_LIST = "http://api.sample-host.example/article_list.php";
	 public static final String LIST_HEAD = "http://app.sample-host.example/html";
	 public static final String ARTDETAIL = "http://app.sample-host.example/index.php/Article/read/id/";
	 public static final String ADD_Q_GROUP = "http://api.sample-host.example/add_q_group.php";
	 public static final String DOWNLOADADD = "http://app.sample-host.example/api/system.php?a=get_share_app";
	public static final String HOME_ADS = "http://api.sample-host.example/appstart_ad.php";
	public static final String HELP = "http://app.sample-host.example/lottery/pan/index.php";
	public static final String APPRENTICE = "http://app.sample-host.example/index.php/User/shitu";
	public static final String TASK_SHARE_RETURN = "http://api.sample-host.example/share_shoutu.php";
	/**
	 * Unlike its neighbours this is not an address but a dotted name under com.mivevik.
	 */
	public static final String MYCHANGETAB = "com.mivevik.mychangetab";

	public static final String HOST = "http://app.sample-host.example/";
	public static final String HOST1 = "http://api.sample-host.example/";
	public static final String NEWS_PUSH = "http://api.sample-host.example/news_push.php";
	public static final String NEWS_PUSH_NEW = "http://api.sample-host.example/news_push_new.php";
	/**
	 * LoginActivity.doLogin calls this same address written out as a literal, so changing HOST or
	 * this path leaves that call unchanged.
	 */
	public static final String LOGIN = HOST + "api/user.php?a=login";
	public static final String HOME_PAGE = HOST + "api/system.php?a=notification";
	public static final String MY = "http://app.sample-host.example/index.php/Index/index";
	public static final String SHARE = HOST + "index.php/Article/index";
	public static final String ENCASH = HOST + "index.php/Encash/encash";
}
