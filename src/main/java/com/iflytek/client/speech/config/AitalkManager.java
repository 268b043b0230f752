/*
 * Prepares the offline speech recognizer's resources. Wake-word asset files are copied into the
 * app's data directory, five BNF grammars are read from assets and built by the recognizer, and
 * contact, app and friend name lists are loaded into recognizer lexicons. After a lexicon load,
 * the recognizer is asked to update each scene grammar that uses that list. Every method is static
 * and takes the recognizer or Context as an argument, so the class holds no state beyond its
 * constants.
 */
package com.iflytek.client.speech.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.iflytek.client.speech.interfaces.ISpeechRecognizer;
import com.iflytek.util.log.Logging;
import com.iflytek.util.log.LoggingTime;
import com.iflytek.util.system.FileManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AitalkManager {

	private static final String TAG           = "ViaFly_AitalkManager";

	/**
	 * Paths here are relative to the APK assets root, not the filesystem.
	 */
	private static final String ASSET_GRAMMAR_DIR = "aitalk4/grammar/";
	private static final String ASSET_WAKE_GRAMMAR_DIR = "ivw/";

	public static final int MIN_NAME_SIZE = 2;

	public static final String SCENE_MAIN = "talkgo";
	public static final String SCENE_CALL = "talkcall";
	public static final String SCENE_SMS = "talksms";
	public static final String SCENE_APP = "talkapp";
	public static final String SCENE_TMEP_CALL = "confirm";
	public static final String SCENE_TMEP_SELECT = "talktemp";

	/**
	 * List tags passed to addLexicon to choose which lexicon a name array fills.
	 */
	public static final String AITALK4_LIST_CONTACT = "<contact>";
	public static final String AITALK4_LIST_SELECTS_CALL = "<gionee>";
	public static final String AITALK4_LIST_APP = "<apps>";
	public static final String AITALK4_LIST_FRIEND = "<friend>";

	protected static final int MAIN_CALL_FRONT = 10010;
	protected static final int MAIN_CALL_MIDDLE = 10011;
	protected static final int MAIN_SMS_FRONT = 10020;
	protected static final int MAIN_SMS_MIDDLE = 10021;
	protected static final int MAIN_OPEN_APP = 10030;
	protected static final int MAIN_TOWARD = 10040;
	protected static final int MAIN_WB_FRONT = 10050;
	protected static final int MAIN_WB_BACK = 10060;

	/**
	 * Base values passed to addLexicon with the matching list: 50000 for contacts, 90000 for apps
	 * and 80000 for friends.
	 */
	public static final int MAIN_CONTACT_BASE = 50000;
	public static final int MAIN_APP_BASE = 90000;
	public static final int MAIN_FRIEND_BASE = 80000;

	public static boolean initGrammarFile(Context context){
		// The parent of getFilesDir() is the app's private data directory, so both files land
		// beside files/ rather than inside it.
		String grammarPath = context.getFilesDir().getParent() + "/";
		Logging.d(TAG, "mGrammarPath:"+grammarPath);
		// The && short-circuits, so if copying "cmd" fails, "keyword" is not attempted and the
		// method returns false.
		return
			copyAssetsToData(context, ASSET_WAKE_GRAMMAR_DIR + "cmd",
			grammarPath + "cmd")
			&& copyAssetsToData(context,ASSET_WAKE_GRAMMAR_DIR+"keyword",
			grammarPath + "keyword");
		
	}
	
	private static boolean copyAssetsToData(Context context, String srcFn,
			String dstFn) {
		File dstFile = new File(dstFn);
		// Any old copy is removed first; delete() returns false when no file exists, and that
		// result is only logged, so a missing old file does not stop the copy.
		boolean deleted = dstFile.delete();
		Logging.d(TAG, "copyAssetsToData delete old:" + dstFn + " ret=" + deleted);
		
		// The argument order is destination first, then asset source.
		boolean copied = FileManager.copyAssetFile(context,dstFn,srcFn);
		Logging.d(TAG, "copyAssetsToData "+dstFn+" ret=" + copied);

		return copied;
	}
	
	/**
	 * 更新联系人词典
	 * @param speechRecognizer		语音识别类实例
	 * @param names														联系人数组
	 * @return																更新的数量
	 * */
	public static int updateContactLexicon(ISpeechRecognizer speechRecognizer,
			String[] names) {
		LoggingTime.resetTime();
		LoggingTime.d(TAG, "updateNameLexicon BEGIN");
		// An empty or null list is replaced by one placeholder entry, so addLexicon always
		// receives at least one name.
		if (names == null || names.length == 0) {
			Log.d(TAG, "updateNameLexicon size 0");
			names = new String[] { "NoContact" };
		}
		
		int size = speechRecognizer.addLexicon(AITALK4_LIST_CONTACT, names,
				MAIN_CONTACT_BASE);
		// Grammars are updated only when addLexicon reports a positive count. The updateGrammar
		// return codes are only logged and never change the returned size.
		if (size > 0) {
			// 通知MSC服务更新MAIN，CALL，SMS语法
			LoggingTime.d(TAG, "updateNameLexicon size=" + size);
			// Contact names feed three scenes, so main, call and sms are each updated in turn.
			int code = speechRecognizer.updateGrammar(SCENE_MAIN);
			LoggingTime.d(TAG, "updateNameLexicon  updateGrammar MAIN ret="
					+ code);
			code = speechRecognizer.updateGrammar(SCENE_CALL);
			LoggingTime.d(TAG, "updateNameLexicon  updateGrammar CALL ret="
					+ code);
			code = speechRecognizer.updateGrammar(SCENE_SMS);
			LoggingTime.d(TAG, "updateNameLexicon  updateGrammar SMS ret="
					+ code);
		} else {
			LoggingTime.d(TAG, "updateNameLexicon ERROR.");
		}

		LoggingTime.d(TAG, "updateNameLexicon END");
		return size;
	}

	/**
	 * 更新应用名词典
	 * 
	 * @return 更新的数量
	 * */
	public static int updateAppLexicon(ISpeechRecognizer speechRecognizer,
			String[] names) {
		LoggingTime.resetTime();
		LoggingTime.d(TAG, "updateAppLexicon BEGIN");
		if (names == null || names.length == 0) {
			Log.d(TAG, "updateAppLexicon size 0");
			names = new String[] { "NoApplication" };
		}
		int size = speechRecognizer.addLexicon(AITALK4_LIST_APP, names,
				MAIN_APP_BASE);
		if (size > 0) {
			// 通知MSC服务更新MAIN，APP语法
			Log.d(TAG, "updateAppLexicon size=" + size);
			// App names affect only the main and app scenes.
			int code = speechRecognizer.updateGrammar(SCENE_MAIN);
			LoggingTime.d(TAG, "updateAppLexicon  updateGrammar MAIN ret="
					+ code);
			code = speechRecognizer.updateGrammar(SCENE_APP);
			LoggingTime
					.d(TAG, "updateAppLexicon  updateGrammar APP ret=" + code);
		} else {
			LoggingTime.d(TAG, "updateAppLexicon ERROR.");
		}
		LoggingTime.d(TAG, "updateAppLexicon END");
		return size;
	}

	/**
	 * 更新好友词典
	 * 
	 * @return 更新的数量
	 * */
	public static int updateFriendLexicon(ISpeechRecognizer speechRecognizer,
			String[] names) {
		LoggingTime.resetTime();
		LoggingTime.d(TAG, "updateFriendLexicon BEGIN");
		if (names == null || names.length == 0) {
			Log.d(TAG, "updateFriendLexicon size 0");
			names = new String[] { "NoFriends" };
		}
		int size = speechRecognizer.addLexicon(AITALK4_LIST_FRIEND, names,
				MAIN_FRIEND_BASE);
		if (size > 0) {
			// 通知MSC服务更新MAIN语法
			Log.d(TAG, "updateFriendLexicon size=" + size);
			// Friend names are used only by the main scene.
			int code = speechRecognizer.updateGrammar(SCENE_MAIN);
			LoggingTime.d(TAG, "updateFriendLexicon  updateGrammar MAIN ret="
					+ code);
		} else {
			LoggingTime.d(TAG, "updateFriendLexicon ERROR.");
		}
		LoggingTime.d(TAG, "updateFriendLexicon END");
		return size;
	}

	/**
	 * 初始化本地语法，包含main,select,app,call和sms语法。
	 * 
	 * @return true成功, false失败
	 * */
	public static boolean initGrammar(ISpeechRecognizer speechRecognizer,
			Context context) {
		LoggingTime.resetTime();
		LoggingTime.d(TAG, "initGrammar BEGIN");
		String mainfn = ASSET_GRAMMAR_DIR + "grammar_main.bnf";
		String selectfn = ASSET_GRAMMAR_DIR + "grammar_select.bnf";
		String appfn = ASSET_GRAMMAR_DIR + "grammar_app.bnf";
		String callfn = ASSET_GRAMMAR_DIR + "grammar_call.bnf";
		String smsfn = ASSET_GRAMMAR_DIR + "grammar_sms.bnf";
		// The non-short-circuit & calls all five builds even after one fails, so every grammar
		// gets a build attempt. The result is true only if all five succeed.
		boolean built = buildGrammarFile(speechRecognizer, context, mainfn)
				& buildGrammarFile(speechRecognizer, context, selectfn)
				& buildGrammarFile(speechRecognizer, context, appfn)
				& buildGrammarFile(speechRecognizer, context, callfn)
				& buildGrammarFile(speechRecognizer, context, smsfn);
		if (built) {
			LoggingTime.d(TAG, "initGrammar END ok");
		} else {
			LoggingTime.e(TAG, "initGrammar END error");
		}
		return built;
	}

	private static boolean buildGrammarFile(
			ISpeechRecognizer speechRecognizer, Context context, String fn) {
		// A null read result, from an asset that could not be opened, counts as a failed build
		// without calling the recognizer.
		boolean built = true;
		byte[] content = readGrammarFile(context, fn);
		if (content == null) {
			built = false;
			Logging.e(TAG, "buildGrammarFile null:" + fn);
		} else {
			built = speechRecognizer.buildGrammar(content);
			if (!built) {
				Logging.e(TAG, "buildGrammarFile ERROR:" + fn);
			} else {
				Logging.e(TAG, "buildGrammarFile OK:" + fn);
			}
		}
		return built;
	}

	private static byte[] readGrammarFile(Context context, String fn) {
		byte[] ret = null;
		try {
			// ACCESS_BUFFER opens the asset for reading in one go.
			InputStream assetStream = context.getAssets().open(fn,
					AssetManager.ACCESS_BUFFER);
			// The buffer is sized from available() and filled by a single read() call. The whole
			// asset is therefore assumed to arrive in one pass.
			ret = new byte[assetStream.available()];
			assetStream.read(ret);
			assetStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
