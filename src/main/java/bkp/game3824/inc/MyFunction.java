/*
 * Shared helpers, called on instances although most of their state is static and so shared across
 * every screen: a click throttle, a SoundPool built on first use and gated by the SoundOpen value
 * read from Config, a per-install UUID kept in SharedPreferences, string and time formatting, view
 * geometry that falls back to LayoutParams sizes, and a 24-point solver. The solver passes numbers
 * around as strings. getNewNumDic24 lists what two numbers can become, and orderNewNumDic24 sorts
 * those results. check24 recurses by replacing a pair with one result until a single number is
 * left, and formatStep24 rebuilds a bracketed formula from the steps check24 returns.
 */
package bkp.game3824.inc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;

import bkp.game3824.R;
import bkp.game3824.mode.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.UUID;

/**
 * 公共方法
 */
@SuppressWarnings("deprecation")
public class MyFunction {
	// 开场动画是否已经显示过
	public static boolean isShowEnter = false;

	// 两次点击的最短间隔(毫秒)
	private static final long CLICK_INTERVAL = 500;
	/**
	 * Starting at -500 makes the first interval at least 500 ms for any clock reading of 0 or
	 * more, so the very first click is not treated as a double click.
	 */
	private static long lastClickTime = -CLICK_INTERVAL;

	// 音效: playSound 的编号 1, 2, 3 对应的声音
	private static final int[] SOUND_RES = { R.raw.soundopen, R.raw.btnclick, R.raw.subnum };
	/**
	 * Null until loadSound runs, then shared by every MyFunction instance for the rest of the
	 * process.
	 */
	static SoundPool soundPool = null;
	/**
	 * soundIds[i] is the pool's id for SOUND_RES[i]; playSound with index n plays soundIds[n - 1],
	 * so n must be 1 to 3.
	 */
	private static int[] soundIds = new int[SOUND_RES.length];

	/**
	 * One Random shared by getRandowNum and getRandomNumArr24.
	 */
	private static final Random random = new Random();

	// 拼接字符串
	public String cString(Object... parts) {
		// Each part goes through StringBuilder.append(Object), so a null part becomes "null";
		// calls such as cString("", 7) are how this class turns an int into "7".
		StringBuilder str = new StringBuilder();
		for (Object part : parts) {
			str.append(part);
		}
		return str.toString();
	}

	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel; for
		// example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// 同一时间内(任何界面)的第二次点击
	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// lastClickTime is updated even when the call returns true, so clicks that keep coming 400
		// ms apart are all reported as fast. A negative interval, from the clock moving back, is
		// not counted as fast.
		long interval = time - lastClickTime;
		lastClickTime = time;
		return interval >= 0 && interval < CLICK_INTERVAL;
	}

	// 加载音效, 整个应用只加载一次
	public void loadSound(Context context) {
		if (soundPool == null) {
			// The pool allows as many streams as there are sounds (three). Each sound is loaded
			// through the application context.
			soundPool = new SoundPool(SOUND_RES.length, AudioManager.STREAM_MUSIC, 0);
			for (int i = 0; i < SOUND_RES.length; i++) {
				soundIds[i] = soundPool.load(context.getApplicationContext(), SOUND_RES[i], 1);
			}
		}
	}

	// 播放音效: 1 声音开关, 2 按钮, 3 结果按钮弹出; 声音关闭时不播放
	public void playSound(Context context, int index) {
		// The Config row is read from the database on every call, and only a SoundOpen of exactly
		// 1 plays. loadSound is called here as well, so playing works even when nothing loaded the
		// sounds earlier.
		if (new Config(context).detail().getAsInteger("SoundOpen") == 1) {
			loadSound(context);
			soundPool.play(soundIds[index - 1], 1, 1, 0, 0, 1);
		}
	}

	// 本次安装的唯一编号
	public String getMyUUID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("MyFunction", Context.MODE_PRIVATE);
		// The first call generates a random UUID and commits it synchronously under "UUID" in the
		// "MyFunction" preferences. Later calls return that same value for as long as the app's
		// data is kept.
		String uuid = preferences.getString("UUID", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString("UUID", uuid).commit();
		}
		return uuid;
	}

	public String getNowDateStr() {
		// Formats with the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// 秒 -> mm:ss
	public String formatTime(int seconds) {
		// 75 gives "01:15". Minutes are not capped, so 3600 gives "60:00".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	// count 个 min 到 max 之间(步长 step)的随机数, 逗号分隔
	public String getRandowNum(int count, int min, int max, int step, boolean canRepeat, boolean sort) {
		ArrayList<Integer> nums = new ArrayList<Integer>();
		// total is the number of values on the step grid; min 1, max 10, step 3 gives 9 / 3 + 1 =
		// 4 values (1, 4, 7, 10), and integer division drops a partial last step.
		int total = (max - min) / step + 1;
		// Without repeats, the loop stops once all total distinct values are drawn, so the result
		// can hold fewer than count numbers. A count of 0 or less gives an empty string.
		while (nums.size() < count && (canRepeat || nums.size() < total)) {
			int num = min + random.nextInt(total) * step;
			// A duplicate is discarded and drawn again, so filling most of the grid takes more and
			// more draws.
			if (canRepeat || !nums.contains(num)) {
				nums.add(num);
			}
		}
		if (sort) {
			Collections.sort(nums);
		}
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < nums.size(); i++) {
			str.append(i == 0 ? "" : ",").append(nums.get(i));
		}
		return str.toString();
	}

	// 视图在父视图中的位置与大小; 还没有布局的视图用 LayoutParams 的大小
	public int minX(View view) {
		return view.getLeft();
	}

	public int minY(View view) {
		return view.getTop();
	}

	public int width(View view) {
		// An unlaid-out view reports width 0, and then a positive LayoutParams width is used.
		// MATCH_PARENT and WRAP_CONTENT are negative, so they fall through to the 0. LayoutParams
		// must be set.
		return view.getWidth() == 0 && view.getLayoutParams().width > 0 ? view.getLayoutParams().width : view.getWidth();
	}

	public int height(View view) {
		// Same fallback as width, applied to height.
		return view.getHeight() == 0 && view.getLayoutParams().height > 0 ? view.getLayoutParams().height : view.getHeight();
	}

	public Point center(View view) {
		// Halves use integer division; left 10 and width 25 give x = 10 + 12 = 22.
		return new Point(minX(view) + width(view) / 2, minY(view) + height(view) / 2);
	}

	public void setCenter(View view, Point point) {
		// The inverse of center: it subtracts half the width and half the height from the wanted
		// point.
		setFrameXY(view, point.x - width(view) / 2, point.y - height(view) / 2);
	}

	public void setFrameX(View view, int x) {
		setFrameXY(view, x, minY(view));
	}

	public void setFrameXY(View view, int x, int y) {
		// Calls view.layout directly, so the position holds only until the parent lays the view
		// out again; MyViewGroup keeps each child's left and top on its own layout passes.
		view.layout(x, y, x + width(view), y + height(view));
	}

	public void setFrameWidth(View view, int width) {
		// Keeps left, top and height, and changes only the right edge.
		view.layout(minX(view), minY(view), minX(view) + width, minY(view) + height(view));
	}

	/* ---------- 24 点 ---------- */

	// 四个 1-13 的随机数, 一定能算出 24
	public ArrayList<String> getRandomNumArr24() {
		ArrayList<String> numArr = new ArrayList<String>();
		// Draws four numbers from 1 to 13 again until check24 finds a way to 24; the isEmpty test
		// forces the first draw.
		while (numArr.isEmpty() || check24(numArr).isEmpty()) {
			numArr.clear();
			for (int i = 0; i < 4; i++) {
				numArr.add(cString("", 1 + random.nextInt(13)));
			}
		}
		return numArr;
	}

	// a 与 b 的所有运算结果: 结果 -> "a|运算|b|结果" (A 加, S 减, M 乘, D 除); 减、除为大数对小数, 除法只取整除
	public Hashtable<String, String> getNewNumDic24(int a, int b) {
		Hashtable<String, String> newNumDic = new Hashtable<String, String>();
		int max = Math.max(a, b);
		int min = Math.min(a, b);
		// Subtraction and division always take the larger number over the smaller, so results are
		// never negative. For 6 and 4 the calls give A 10, S 2 and M 24; D is skipped because 6 %
		// 4 = 2.
		putStep24(newNumDic, a, "A", b, a + b);
		putStep24(newNumDic, max, "S", min, max - min);
		putStep24(newNumDic, a, "M", b, a * b);
		// min != 0 keeps a 0, made by subtracting equal numbers, out of the division.
		if (min != 0 && max % min == 0) {
			putStep24(newNumDic, max, "D", min, max / min);
		}
		return newNumDic;
	}

	// 相同的结果只保留第一个
	private void putStep24(Hashtable<String, String> newNumDic, int a, String op, int b, int result) {
		String key = cString("", result);
		// Keys are results, so the first operation in the order add, subtract, multiply, divide
		// wins. For 1 and 1, M gives 1 first and D's 1 is dropped.
		if (!newNumDic.containsKey(key)) {
			// A step reads as "a|op|b|result", for example "6|M|4|24".
			newNumDic.put(key, cString(a, "|", op, "|", b, "|", result));
		}
	}

	// 结果从小到大
	public ArrayList<String> orderNewNumDic24(Hashtable<String, String> newNumDic) {
		// Sorting as integers gives a fixed order, where Hashtable iteration order is unspecified
		// and a string sort would put "10" before "2"; for 6 and 4 the result is "2", "10", "24".
		ArrayList<Integer> nums = new ArrayList<Integer>();
		for (String key : newNumDic.keySet()) {
			nums.add(Integer.parseInt(key));
		}
		Collections.sort(nums);
		ArrayList<String> keys = new ArrayList<String>();
		for (Integer num : nums) {
			keys.add(cString("", num));
		}
		return keys;
	}

	// 一种算出 24 的步骤, 没有时为空
	public ArrayList<String> check24(ArrayList<String> numArr) {
		ArrayList<String> steps = new ArrayList<String>();
		// With one number left, the caller judges whether it is "24", so a direct call with just
		// "24" still returns empty. An empty list skips the loops and also returns empty.
		if (numArr.size() == 1) {
			return steps;
		}
		// Every unordered pair is tried, and each pair's results in ascending order, and the first
		// path that reaches 24 is returned. For 6 4 1 1, the results 2 and 10 of 6 and 4 fail, 24
		// leads to 24 and 1 giving 23 first, and 23 and 1 give 24, so the steps are 6|M|4|24,
		// 24|S|1|23, 23|A|1|24.
		for (int i = 0; i < numArr.size(); i++) {
			for (int j = i + 1; j < numArr.size(); j++) {
				Hashtable<String, String> newNumDic = getNewNumDic24(Integer.parseInt(numArr.get(i)), Integer.parseInt(numArr.get(j)));
				for (String key : orderNewNumDic24(newNumDic)) {
					ArrayList<String> nextArr = new ArrayList<String>(numArr);
					// Removing j first leaves index i in place because j > i; the pair's result
					// then takes i's slot.
					nextArr.remove(j);
					nextArr.set(i, key);
					ArrayList<String> nextSteps = check24(nextArr);
					// With one number left, success means that number is "24"; otherwise it means
					// the recursion found a non-empty list of steps.
					if (nextArr.size() == 1 ? key.equals("24") : !nextSteps.isEmpty()) {
						steps.add(newNumDic.get(key));
						steps.addAll(nextSteps);
						return steps;
					}
				}
			}
		}
		return steps;
	}

	// 把步骤写成一个算式, 例如 (6M4)M(1M1)
	public String formatStep24(ArrayList<String> numArr, ArrayList<String> stepArr) {
		// values and formulas are parallel lists, so one index holds a number and the formula that
		// produced it. Each step removes its two operands and appends its result.
		ArrayList<String> values = new ArrayList<String>(numArr);
		ArrayList<String> formulas = new ArrayList<String>(numArr);
		String formula = "";
		for (String step : stepArr) {
			String[] parts = step.split("\\|");
			// indexOf takes the first entry with a matching value, and when values are equal
			// either formula gives the same result. Each step's operands must be in values:
			// indexOf returns -1 otherwise, and remove(-1) throws.
			String formulaA = takeFormula24(values, formulas, parts[0]);
			String formulaB = takeFormula24(values, formulas, parts[2]);
			// Only the last step's formula is returned unbracketed, while earlier ones are stored
			// in brackets; the check24 steps for 6 4 1 1 give "((6M4)S1)A1". Empty steps return
			// "".
			formula = cString(formulaA, parts[1], formulaB);
			values.add(parts[3]);
			formulas.add(cString("(", formula, ")"));
		}
		return formula;
	}

	// 取出值为 value 的算式
	private String takeFormula24(ArrayList<String> values, ArrayList<String> formulas, String value) {
		int index = values.indexOf(value);
		values.remove(index);
		return formulas.remove(index);
	}

	// 把运算代号换成符号
	public String replaceStep24(String step) {
		// Letters are replaced anywhere in the string, which works because the numbers in a step
		// contain none.
		return step.replace("A", "+").replace("S", "-").replace("M", "×").replace("D", "÷");
	}
}
