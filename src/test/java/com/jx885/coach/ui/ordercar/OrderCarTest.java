package com.jx885.coach.ui.ordercar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.bean.BeanTimeList;
import com.jx885.coach.view.SettingTimeArea;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What the car booking tests share: the seeded days, the dialogs on screen, the server's records. */
public abstract class OrderCarTest extends AppTest {
	protected static final int[] AREAS = { R.id.ordercar_time_morning, R.id.ordercar_time_aftermoon, R.id.ordercar_time_evening };

	/** The day n days from the server's start day, yyyy-MM-dd. */
	protected String day(int n) {
		return server.store.today.plusDays(n).toString();
	}

	protected JsonObject record(String kind, int id) {
		return server.store.find(kind, "ID", id);
	}

	/** A copy of the server's records of a kind, taken while no request changes them. */
	protected List<JsonObject> rows(String kind) {
		List<JsonObject> out = new ArrayList<>();
		synchronized (server.store) {
			for (JsonObject o : server.store.list(kind)) out.add(o.deepCopy());
		}
		return out;
	}

	protected int status(int booking) {
		return record("bookings", booking).get("Status").getAsInt();
	}

	protected BeanCarInfo car(int id) {
		return new Gson().fromJson(record("cars", id), BeanCarInfo.class);
	}

	/** A list the server returned, read as the app's beans. */
	protected static <T> List<T> beans(BeanRequest bean, TypeToken<List<T>> type) {
		Type t = type.getType();
		return new Gson().fromJson(bean.getData().toString(), t);
	}

	/** Runs one call of the app's api classes and waits for its result. */
	protected static BeanRequest call(Consumer<ApiRequest> request) {
		final BeanRequest[] result = new BeanRequest[1];
		request.accept(bean -> result[0] = bean);
		waitUntil(() -> result[0] != null);
		return result[0];
	}

	/** The newest dialog on screen that has the view. */
	protected static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
		}
		return null;
	}

	/** Waits for the message box (UtilDialog.MsgBox) and taps its confirm button. */
	protected static void confirm() {
		waitUntil(() -> dialogWith(R.id.dialog_btn1) != null);
		dialogWith(R.id.dialog_btn1).findViewById(R.id.dialog_btn1).performClick();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The pager's fragment of that class shown for the car, once its view is there. */
	protected static <T extends Fragment> T page(FragmentActivity a, Class<T> cls, int carId) {
		final Object[] found = new Object[1];
		waitUntil(() -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				BeanCarInfo car = f.getArguments() == null ? null : (BeanCarInfo) f.getArguments().getSerializable("CarInfo");
				if (cls.isInstance(f) && f.getView() != null && car != null && car.getID() == carId) found[0] = f;
			}
			return found[0] != null;
		});
		later();
		return cls.cast(found[0]);
	}

	/** Lets the main looper's clock run past the screens' short delays (their first pull to refresh). */
	protected static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The activity the screen asked to start, of that class. */
	protected Intent started(Class<? extends Activity> cls) {
		Intent i = nextStarted();
		assertNotNull(i);
		if (!cls.getName().equals(i.getComponent().getClassName())) throw new AssertionError("started " + i.getComponent());
		return i;
	}

	/** The result the finished screen gave its caller. */
	protected static Intent result(Activity a) {
		return shadowOf(a).getResultIntent();
	}

	/** A day row's counts, "morning|afternoon|evening". */
	protected static String counts(View day) {
		return text(day, R.id.ordercar_morning) + "|" + text(day, R.id.ordercar_aftermoon) + "|" + text(day, R.id.ordercar_evening);
	}

	/** The slots in the editor's three parts of the day, "begin-endxseats". */
	protected static String slots(Activity a) {
		StringBuilder b = new StringBuilder();
		for (int id : AREAS) {
			for (BeanTimeList t : ((SettingTimeArea) a.findViewById(id)).getData()) {
				b.append(t.getBeginTime()).append('-').append(t.getEndTime()).append('x').append(t.getLimitUserCount()).append(' ');
			}
		}
		return b.toString().trim();
	}

	/** The car's open slots of the day on the server, as slots(). */
	protected String serverDay(int carId, String date) {
		StringBuilder b = new StringBuilder();
		for (JsonObject s : rows("slots")) {
			if (s.get("CarId").getAsInt() == carId && s.get("Status").getAsInt() == 1 && date.equals(s.get("ReserveDate").getAsString())) {
				b.append(s.get("BeginTime").getAsString()).append('-').append(s.get("EndTime").getAsString()).append('x')
						.append(s.get("LimitUserCount").getAsInt()).append(' ');
			}
		}
		return b.toString().trim();
	}
}
