package com.jx885.coach.ui.ordercar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jx885.coach.AppTest;
import com.jx885.coach.R;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanCarInfo;
import com.jx885.coach.bean.BeanTimeList;
import com.jx885.coach.view.SettingTimeArea;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** What the car booking tests share: the seeded days, the server's records, the screens' days and slots. */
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
		idleFor(200);
	}

	/** The activity the screen asked to start, of that class. */
	protected Intent started(Class<? extends Activity> cls) {
		Intent i = nextStarted();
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
