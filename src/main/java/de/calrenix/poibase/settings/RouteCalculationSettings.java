/*
 * Saves, restores and deletes per-route copies of the global routing options, each route in its
 * own preferences store named "route_<id>". saveRouteAsync copies values from AppSettings and the
 * routing value singletons into the store. loadRouteAsync copies them back through loadFromStore.
 * deleteRouteAsync removes the store. Each of these runs on a new thread, builds an instance
 * (which blocks until the per-name permit is free), works, then calls closeAndRelease. Writes go
 * to the shared writer thread and are counted in pendingOperations, and releasing and deleting
 * wait for that count to reach zero. IterateRoutes lists stored route files so callers can get ids
 * back with parseRouteId.
 */
package de.calrenix.poibase.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.outline.b1_2;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.routing.RouteCalculationType;
import de.calrenix.poibase.settings.values.routing.RouteCountMax;
import de.calrenix.poibase.settings.values.routing.RouteProfile;
import de.calrenix.poibase.settings.values.routing.truck.DangerGoods;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Snapshot of the routing settings kept in a preferences file (SharedPreferences) named by
 * settingsName. An instance holds an exclusive per-name permit from construction until
 * closeAndRelease finishes, so every instance must be closed or later instances for the same name
 * block forever.
 */
public class RouteCalculationSettings {

	/**
	 * Name of the preferences store and key into semaphores; the static helpers build it as
	 * "route_" plus the id, e.g. 42 gives "route_42".
	 */
	public final String settingsName;
	/**
	 * Opened lazily by ensureDataStore and set back to null by closeAndRelease; any later getter
	 * or put opens it again.
	 */
	public SharedPreferences dataStore = null;
	/**
	 * Runs the store writes one after another, off the caller's thread.
	 */
	public static final ExecutorService writer = Executors.newSingleThreadExecutor();

	/**
	 * Guards the get-then-put in the constructor, so two threads that construct the first
	 * instances for a new name end up sharing one semaphore.
	 */
	public static final Object LOCK = new Object();
	/**
	 * One fair single-permit semaphore per settings name. This class adds entries but does not
	 * remove them.
	 */
	public static final ConcurrentHashMap<String, Semaphore> semaphores = new ConcurrentHashMap<String, Semaphore>();
	/**
	 * Number of writes queued on writer that have not finished. It is shared by all names, so
	 * releasing or deleting one route also waits for writes queued by any other instance.
	 */
	public static final AtomicInteger pendingOperations = new AtomicInteger(0);

	/**
	 * Blocks until no other instance holds the permit for this name; with a fair semaphore,
	 * waiting instances get it in arrival order. If acquire throws, the exception is printed and
	 * construction completes anyway.
	 */
	public RouteCalculationSettings(String name) {
		Semaphore sem;
		synchronized (LOCK) {

			settingsName = name;
			sem = semaphores.get(name);

			if (sem == null) {
				sem = new Semaphore(1, true);
				semaphores.put(name, sem);
			}
		}

		try {
			// Acquired outside LOCK, so a thread waiting on one name does not stop other threads
			// from constructing instances for other names.
			sem.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns at once and reports nothing back; the stored values reach the globals later, on the
	 * new thread.
	 */
	public static void loadRouteAsync(int routeId) {

		Thread thread = new Thread(new Runnable() {

			public void run() {
				RouteCalculationSettings s = new RouteCalculationSettings(
						"route_" + Integer.toString(routeId));
				// false applies every stored value that differs from the current one instead of
				// only checking.
				s.loadFromStore(false);
				s.closeAndRelease();
			}
		});
		thread.start();
	}

	/**
	 * Holds the route's permit while deleting, so a save or load of the same route cannot run
	 * alongside the deletion.
	 */
	public static void deleteRouteAsync(int routeId) {

		Thread thread = new Thread(new Runnable() {

			public void run() {
				final RouteCalculationSettings s = new RouteCalculationSettings(
						"route_" + Integer.toString(routeId));
				// The store is the preferences file shared_prefs/<settingsName>.xml under the app
				// data directory. IterateRoutes relies on the same layout.
				OnBlockReleased release = new OnBlockReleased() {
					public void onReleased() {
						String fileName = "shared_prefs/" + s.settingsName
								+ ".xml";
						File file = new File(PoibaseApp.getInstance().getDataDir(),
								fileName);
						// Deleting through the context also drops the cached instance, so a
						// later load does not see the old values.
						if (!PoibaseApp.getInstance().deleteSharedPreferences(s.settingsName) && file.exists()) {
							file.deleteOnExit();
						}
					}
				};
				// When writes are still queued, the deletion moves to another thread that waits
				// for the count to reach zero, so those writes commit before the file is removed.
				if (pendingOperations.get() > 0) {
					Thread thread = new Thread(new Runnable() {

						public void run() {
							// Polls every 200 ms; an interrupt is printed and waiting goes on.
							while (pendingOperations.get() > 0) {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							release.onReleased();
							// closeAndRelease checks the count again, because other instances may
							// have queued writes in the meantime.
							s.closeAndRelease();
						}
					});
					thread.start();
				} else {
					release.onReleased();
					s.closeAndRelease();
				}
			}
		});
		thread.start();
	}

	/**
	 * For each option, reads the stored value with the current global value as default, so a
	 * missing key counts as unchanged. With onlyCheck true it returns false at the first
	 * difference, before changing anything. Otherwise it assigns every difference. Example: stored
	 * mRoutingOption_trafficCalculation 2 and AppSettings.trafficCalc 1 gives false in check mode,
	 * and trafficCalc becomes 2 in apply mode. Reaching the end, in either mode, calls
	 * saveRoutingSettings and returns true.
	 */
	public final boolean loadFromStore(boolean onlyCheck) {
		int mRoutingOption_maxTransitChanges = getInt(
				"mRoutingOption_maxTransitChanges",
				AppSettings.maxTransitChanges);
		if (mRoutingOption_maxTransitChanges != AppSettings.maxTransitChanges) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.maxTransitChanges = mRoutingOption_maxTransitChanges;
		}
		int mRoutingOption_trafficCalculation = getInt(
				"mRoutingOption_trafficCalculation",
				AppSettings.trafficCalc);
		if (mRoutingOption_trafficCalculation != AppSettings.trafficCalc) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.trafficCalc = mRoutingOption_trafficCalculation;
		}
		int mRoutingOptionGuidanceTimingFirst = getInt(
				"mRoutingOptionGuidanceTimingFirst",
				AppSettings.guidanceFirst);
		if (mRoutingOptionGuidanceTimingFirst != AppSettings.guidanceFirst) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.guidanceFirst = mRoutingOptionGuidanceTimingFirst;
		}
		int mRoutingOptionGuidanceTimingSecond = getInt(
				"mRoutingOptionGuidanceTimingSecond",
				AppSettings.guidanceSecond);
		if (mRoutingOptionGuidanceTimingSecond != AppSettings.guidanceSecond) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.guidanceSecond = mRoutingOptionGuidanceTimingSecond;
		}
		int mRoutingOption_dieselEuro = getInt(
				"mRoutingOption_dieselEuro",
				AppSettings.euroDiesel);
		if (mRoutingOption_dieselEuro != AppSettings.euroDiesel) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.euroDiesel = mRoutingOption_dieselEuro;
		}
		boolean mShowTrafficInfo = getBoolean(
				"mShowTrafficInfo",
				AppSettings.showTraffic.isFlagSet());
		if (mShowTrafficInfo != AppSettings.showTraffic.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.showTraffic.setFlag(mShowTrafficInfo, 2);
		}
		boolean mRoutingDontAllowPublicTransit = getBoolean(
				"mRoutingDontAllowPublicTransit",
				AppSettings.dontAllowPublicTransit.isFlagSet());
		if (mRoutingDontAllowPublicTransit != AppSettings.dontAllowPublicTransit.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowPublicTransit.setFlag(mRoutingDontAllowPublicTransit, 2);
		}
		boolean mRoutingDontAllowHighways = getBoolean(
				"mRoutingDontAllowHighways",
				AppSettings.dontAllowHighways.isFlagSet());
		if (mRoutingDontAllowHighways != AppSettings.dontAllowHighways.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowHighways.setFlag(mRoutingDontAllowHighways, 2);
		}
		boolean mRoutingDontAllowTollRoads = getBoolean(
				"mRoutingDontAllowTollRoads",
				AppSettings.dontAllowTollRoads.isFlagSet());
		if (mRoutingDontAllowTollRoads != AppSettings.dontAllowTollRoads.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowTollRoads.setFlag(mRoutingDontAllowTollRoads, 2);
		}
		boolean mRoutingDontAllowFerries = getBoolean(
				"mRoutingDontAllowFerries",
				AppSettings.dontAllowFerries.isFlagSet());
		if (mRoutingDontAllowFerries != AppSettings.dontAllowFerries.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowFerries.setFlag(mRoutingDontAllowFerries, 2);
		}
		boolean mRoutingDontAllowTunnels = getBoolean(
				"mRoutingDontAllowTunnels",
				AppSettings.dontAllowTunnels.isFlagSet());
		if (mRoutingDontAllowTunnels != AppSettings.dontAllowTunnels.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowTunnels.setFlag(mRoutingDontAllowTunnels, 2);
		}
		boolean mRoutingDontAllowDirtRoads = getBoolean(
				"mRoutingDontAllowDirtRoads",
				AppSettings.dontAllowDirtRoads.isFlagSet());
		if (mRoutingDontAllowDirtRoads != AppSettings.dontAllowDirtRoads.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowDirtRoads.setFlag(mRoutingDontAllowDirtRoads, 2);
		}
		boolean mRoutingDontAllowCarShuttleTrains = getBoolean(
				"mRoutingDontAllowCarShuttleTrains",
				AppSettings.dontAllowCarShuttleTrains.isFlagSet());
		if (mRoutingDontAllowCarShuttleTrains != AppSettings.dontAllowCarShuttleTrains.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowCarShuttleTrains.setFlag(mRoutingDontAllowCarShuttleTrains, 2);
		}
		boolean mRoutingBarierfree = getBoolean(
				"mRoutingBarierfree",
				AppSettings.barrierFree.isFlagSet());
		if (mRoutingBarierfree != AppSettings.barrierFree.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.barrierFree.setFlag(mRoutingBarierfree, 2);
		}
		boolean mRoutingDontAllowCarSharing = getBoolean(
				"mRoutingDontAllowCarSharing",
				AppSettings.dontAllowCarSharing.isFlagSet());
		if (mRoutingDontAllowCarSharing != AppSettings.dontAllowCarSharing.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowCarSharing.setFlag(mRoutingDontAllowCarSharing, 2);
		}
		boolean mRoutingDontAllowTaxi = getBoolean(
				"mRoutingDontAllowTaxi",
				AppSettings.dontAllowTaxi.isFlagSet());
		if (mRoutingDontAllowTaxi != AppSettings.dontAllowTaxi.isFlagSet()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowTaxi.setFlag(mRoutingDontAllowTaxi, 2);
		}
		mRoutingOption_maxTransitChanges = getInt(
				"mRoutingOption_maxTransitChanges",
				AppSettings.maxTransitChanges);
		if (mRoutingOption_maxTransitChanges != AppSettings.maxTransitChanges) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.maxTransitChanges = mRoutingOption_maxTransitChanges;
		}

		// The value singletons from here on call save() right after each assignment, while the
		// AppSettings fields above are passed to saveRoutingSettings only at the end.
		int routeCalcType = getInt(
				"RouteCalculationType",
				RouteCalculationType.getInstance().getValue());
		if (routeCalcType != RouteCalculationType.getInstance().getValue()) {
			if (onlyCheck) {
				return false;
			}
			RouteCalculationType.getInstance().value = routeCalcType;
			RouteCalculationType.getInstance().save();
		}

		int routeProfile = getInt("RouteProfile", RouteProfile.getInstance().getValue());
		if (routeProfile != b1_2.o()) {
			if (onlyCheck) {
				return false;
			}
			RouteProfile.getInstance().value = routeProfile;
			RouteProfile.getInstance().save();
		}
		// Truck values are read only under the same condition saveRouteAsync uses to write them;
		// when it does not hold, any stored truck keys are ignored.
		if (PoibaseApp.getInstance().tertiaryGate.isMonitored() &&
				(b1_2.o() == 3 || b1_2.o() == 4)) {

			// The double setting is narrowed to float for both the default and the comparison,
			// matching the float that putFloat stored; a value of 4.0 is compared as 4.0f.
			float truckHeight = getFloat(
					"TruckHeight",
					RouteProfile.getHeightRange().value.floatValue());
			if (truckHeight != RouteProfile.getHeightRange().value.floatValue()) {
				if (onlyCheck) {
					return false;
				}
				RouteProfile.getHeightRange().value = (double) truckHeight;
				RouteProfile.getHeightRange().save();
			}
			float truckLength = getFloat(
					"TruckLength",
					RouteProfile.getLengthRange().value.floatValue());
			if (truckLength != RouteProfile.getLengthRange().value.floatValue()) {
				if (onlyCheck) {
					return false;
				}
				RouteProfile.getLengthRange().value = (double) truckLength;
				RouteProfile.getLengthRange().save();
			}
			float totalWeight = getFloat(
					"TruckWeightTotal",
					RouteProfile.getWeightRange().value.floatValue());
			if (totalWeight != RouteProfile.getWeightRange().value.floatValue()) {
				if (onlyCheck) {
					return false;
				}
				RouteProfile.getWeightRange().value = (double) totalWeight;
				RouteProfile.getWeightRange().save();
			}

			int trailerCount = getInt(
					"TruckTrailerCount",
					RouteProfile.getTrailerCountRange().getValue());
			// The stored int is promoted to float for the comparison, so 2 and 2.0f count as
			// equal.
			if (trailerCount != RouteProfile.getTrailerCountRange().getValue()
					.floatValue()) {
				if (onlyCheck) {
					RouteProfile.getTrailerCountRange().getValue();
					return false;
				}
				RouteProfile.getTrailerCountRange().value = trailerCount;
				RouteProfile.getTrailerCountRange().save();
			}

			float weightPerAxle = getFloat(
					"TruckWeightPerAxle",
					RouteProfile.getWeightPerAxleRange().value.floatValue());
			if (weightPerAxle != RouteProfile.getWeightPerAxleRange().value
					.floatValue()) {
				if (onlyCheck) {
					return false;
				}
				RouteProfile.getWeightPerAxleRange().value = (double) weightPerAxle;
				RouteProfile.getWeightPerAxleRange().save();
			}

			float truckWidth = getFloat(
					"TruckWidth",
					RouteProfile.getWidthRange().value.floatValue());
			if (truckWidth != RouteProfile.getWidthRange().value.floatValue()) {
				if (onlyCheck) {
					return false;
				}
				RouteProfile.getWidthRange().value = (double) truckWidth;
				RouteProfile.getWidthRange().save();
			}

			int dangerousGoods = getInt(
					"DangerGoods",
					DangerGoods.getInstance().getValue());
			if (dangerousGoods != DangerGoods.getInstance().getValue()) {
				if (onlyCheck) {
					return false;
				}
				DangerGoods.getInstance().value = dangerousGoods;
				DangerGoods.getInstance().save();
			}
		}
		// Checked whatever the truck condition, like every option before the truck block.
		int routeCountMax = getInt("RouteCountMax", RouteCountMax.getInstance().getValue());
		if (routeCountMax != RouteCountMax.getInstance().getValue()) {
			if (onlyCheck) {
				return false;
			}
			RouteCountMax.getInstance().value = routeCountMax;
			RouteCountMax.getInstance().save();
		}

		AppSettings.saveRoutingSettings(PoibaseApp.getInstance());
		return true;
	}

	/**
	 * Opens the store at most once per open period; closeAndRelease clears it, and the next call
	 * opens it again by name.
	 */
	public final void ensureDataStore() {
		if (dataStore == null) {
			PoibaseApp app = PoibaseApp.getInstance();
			String name = settingsName;
			dataStore = app.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Returns the stored route name, or null when the key is absent. A RuntimeException is printed
	 * and the read tried again, up to five attempts in all, after which the result is null.
	 */
	public final String getRouteName() {
		ensureDataStore();
		SharedPreferences data = dataStore;
		Supplier<String> single = () -> {
			String value = data.getString("routeName", null);
			if (value == null) {
				return null;
			}
			return value;
		};
		int tryMax = 5;
		while (true) {
			boolean done = false;
			try {
				String result = single.get();
				done = true;
				return result;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			tryMax -= 1;
			if (done || tryMax <= 0) {
				return null;
			}
		}
	}

	/**
	 * contains() tells an absent key from a stored 0: absent with default 7 gives 7, stored 0
	 * gives 0. A RuntimeException, such as the ClassCastException SharedPreferences throws for a
	 * key stored under another type, is printed and the read tried again, up to five attempts,
	 * after which defaultValue is returned.
	 */
	public final Integer getInt(String settingsName, Integer defaultValue) {
		ensureDataStore();
		SharedPreferences data = dataStore;
		Supplier<Integer> single = () -> {
			Integer value = data.contains(settingsName) ? data.getInt(settingsName, 0) : null;
			if (value == null) {
				return defaultValue;
			}
			return value;
		};
		int tryMax = 5;
		while (true) {
			boolean done = false;
			try {
				Integer result = single.get();
				done = true;
				return result;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			tryMax -= 1;
			if (done || tryMax <= 0) {
				return defaultValue;
			}
		}
	}

	/**
	 * Same lookup and five-attempt retry as getInt, for float values.
	 */
	public final Float getFloat(String settingsName, Float defaultValue) {
		ensureDataStore();
		SharedPreferences data = dataStore;
		Supplier<Float> single = () -> {
			Float value = data.contains(settingsName) ? data.getFloat(settingsName, 0f) : null;
			if (value == null) {
				return defaultValue;
			}
			return value;
		};
		int tryMax = 5;
		while (true) {
			boolean done = false;
			try {
				Float result = single.get();
				done = true;
				return result;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			tryMax -= 1;
			if (done || tryMax <= 0) {
				return defaultValue;
			}
		}
	}

	/**
	 * Same lookup and five-attempt retry as getInt, for boolean values.
	 */
	public final Boolean getBoolean(String settingsName, Boolean defaultValue) {
		ensureDataStore();
		SharedPreferences data = dataStore;
		Supplier<Boolean> single = () -> {
			Boolean value = data.contains(settingsName) ? data.getBoolean(settingsName, false) : null;
			if (value == null) {
				return defaultValue;
			}
			return value;
		};

		int tryMax = 5;
		while (true) {
			boolean done = false;
			try {
				Boolean result = single.get();
				done = true;
				return result;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			tryMax -= 1;
			if (done || tryMax <= 0) {
				return defaultValue;
			}
		}
	}

	/**
	 * The store is let go and the permit returned only after pending writes reach zero, so
	 * queued writes land before the store goes away.
	 */
	public final void closeAndRelease() {
		// Clears this instance's store reference before returning the permit, so the next instance
		// for the name gets the permit only after this one has let go.
		OnBlockReleased release = new OnBlockReleased() {
			@Override
			public void onReleased() {
				// Every write has been committed by now; the preferences need no closing.
				dataStore = null;
				Semaphore sem = semaphores.get(settingsName);
				if (sem != null) {
					sem.release();
				}
			}
		};

		// Waiting happens on a helper thread, so closeAndRelease returns without blocking the
		// caller even while writes are queued.
		if (pendingOperations.get() > 0) {
			Thread thread = new Thread(new Runnable() {

				public void run() {
					while (pendingOperations.get() > 0) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					release.onReleased();
				}
			});
			thread.start();
		} else {
			release.onReleased();
		}
	}

	/**
	 * The write is asynchronous. It is counted when it is queued, and success or error uncounts
	 * it, so pendingOperations returns to zero either way.
	 */
	public final void write(Consumer<SharedPreferences.Editor> update) {
		// Captured when the write is queued, so clearing dataStore later does not affect it;
		// callers must open the store first. If it is null, store.edit() throws a
		// NullPointerException inside the task, which is printed and still uncounted.
		final SharedPreferences store = dataStore;
		// Counted before queuing, so a closeAndRelease called right after this returns already
		// sees the write as pending.
		pendingOperations.incrementAndGet();
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences.Editor editor = store.edit();
					update.accept(editor);
					// commit writes synchronously on the writer thread, so the count drops only
					// after the value has been written out.
					editor.commit();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					pendingOperations.decrementAndGet();
				}
			}
		});
	}

	/**
	 * Queues the write and returns before it lands; read-backs through getInt can run before the
	 * commit.
	 */
	public final void putInt(String settingsName, Integer value) {
		ensureDataStore();
		write(editor -> editor.putInt(settingsName, value));
	}

	public final void putFloat(String settingsName, Float value) {
		ensureDataStore();
		write(editor -> editor.putFloat(settingsName, value));
	}

	public final void putBoolean(String settingsName, Boolean value) {
		ensureDataStore();
		write(editor -> editor.putBoolean(settingsName, value));
	}

	/**
	 * Writes every option under the keys loadFromStore reads. The values are taken from the
	 * globals on this thread when each put is called and committed later, in call order, by the
	 * single writer.
	 */
	public static void saveRouteAsync(int id, String routeName) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				final RouteCalculationSettings s = new RouteCalculationSettings(
						"route_" + Integer.toString(id));
				// A null routeName leaves any name stored earlier in place.
				if (routeName != null) {
					s.ensureDataStore();
					s.write(editor -> editor.putString("routeName", routeName));
				}
				// Each put method opens the store itself, but routeName goes straight to write, so
				// the store is opened just before it.
				s.putInt(
						"mRoutingOption_maxTransitChanges",
						AppSettings.maxTransitChanges);
				s.putInt(
						"mRoutingOption_trafficCalculation",
						AppSettings.trafficCalc);
				s.putInt(
						"mRoutingOptionGuidanceTimingFirst",
						AppSettings.guidanceFirst);
				s.putInt(
						"mRoutingOptionGuidanceTimingSecond",
						AppSettings.guidanceSecond);
				s.putInt(
						"mRoutingOption_dieselEuro",
						AppSettings.euroDiesel);
				s.putBoolean(
						"mShowTrafficInfo",
						AppSettings.showTraffic.isFlagSet());
				s.putBoolean(
						"mRoutingDontAllowPublicTransit",
						AppSettings.dontAllowPublicTransit.isFlagSet());
				s.putBoolean(
						"mRoutingDontAllowHighways",
						AppSettings.dontAllowHighways.isFlagSet());
				AppSettings.dontAllowHighways.isFlagSet();
				s.putBoolean(
						"mRoutingDontAllowTollRoads",
						AppSettings.dontAllowTollRoads.isFlagSet());
				s.putBoolean(
						"mRoutingDontAllowFerries",
						AppSettings.dontAllowFerries.isFlagSet());
				s.putBoolean(
						"mRoutingDontAllowTunnels",
						AppSettings.dontAllowTunnels.isFlagSet());
				s.putBoolean(
						"mRoutingDontAllowDirtRoads",
						AppSettings.dontAllowDirtRoads.isFlagSet());
				s.putBoolean(
						"mRoutingDontAllowCarShuttleTrains",
						AppSettings.dontAllowCarShuttleTrains.isFlagSet());
				s.putBoolean(
						"mRoutingBarierfree",
						AppSettings.barrierFree.isFlagSet());
				s.putInt(
						"mRoutingOption_maxTransitChanges",
						AppSettings.maxTransitChanges);
				s.putBoolean(
						"mRoutingDontAllowCarSharing",
						AppSettings.dontAllowCarSharing.isFlagSet());
				s.putBoolean(
						"mRoutingDontAllowTaxi",
						AppSettings.dontAllowTaxi.isFlagSet());
				s.putInt(
						"RouteCalculationType",
						RouteCalculationType.getInstance().getValue());
				s.putInt("RouteProfile", RouteProfile.getInstance().getValue());
				if (PoibaseApp.getInstance().tertiaryGate.isMonitored() &&
						(b1_2.o() == 3 || b1_2.o() == 4)) {

					s.putFloat(
							"TruckHeight",
							RouteProfile.getHeightRange().value.floatValue());
					s.putFloat(
							"TruckLength",
							RouteProfile.getLengthRange().value.floatValue());
					s.putFloat(
							"TruckWeightTotal",
							RouteProfile.getWeightRange().value.floatValue());
					s.putInt(
							"TruckTrailerCount",
							RouteProfile.getTrailerCountRange().getValue());
					RouteProfile.getTrailerCountRange().getValue();
					s.putFloat(
							"TruckWeightPerAxle",
							RouteProfile.getWeightPerAxleRange().value
									.floatValue());
					s.putFloat(
							"TruckWidth",
							RouteProfile.getWidthRange().value.floatValue());
					s.putInt(
							"DangerGoods",
							DangerGoods.getInstance().getValue());
				}
				s.putInt("RouteCountMax", RouteCountMax.getInstance().getValue());

				// The permit stays held until all queued writes have committed, so a load of the
				// same route that follows sees the new values.
				s.closeAndRelease();
			}
		});
		thread.start();
	}

	/**
	 * Callback for the work to do once no writes are pending, such as clearing the store reference
	 * and releasing the permit, or deleting the file.
	 */
	public interface OnBlockReleased {

		void onReleased();
	}

	/// Iterates over all route_*.xml files in the shared_prefs directory
	public static class IterateRoutes {

		/**
		 * Bare file names, not paths, such as "route_42.xml".
		 */
		public final ArrayList<String> routeFiles;

		// 0 is the starting position
		public int position = 0;

		/**
		 * Collects file names starting with route_ and ending with .xml. If the
		 * directory does not exist, listFiles returns null and the list stays empty. The order is
		 * whatever listFiles returns.
		 */
		public IterateRoutes() {
			routeFiles = new ArrayList<>(30);
			File dataStoreDir = new File(PoibaseApp.getInstance().getDataDir(), "shared_prefs");
			File[] allFiles = dataStoreDir.listFiles();
			if (allFiles != null) {
				for (File f : allFiles) {
					if (f.getName().regionMatches(0, "route_", 0, "route_".length()) &&
							f.getName().endsWith(".xml")) {
						routeFiles.add(f.getName());
					}
				}
			}
		}

		/**
		 * Returns names in list order, then null once all have been returned. position is never
		 * reset, so iterating again needs a new instance.
		 */
		public final String next() {
			if (position < routeFiles.size()) {
				String res = routeFiles.get(position);
				position++;
				return res;
			}
			return null;
		}

		/**
		 * Takes the text between the first '_' and the first '.'. For example,
		 * route_42.xml gives "42", which parses to 42. A fragment that is not an
		 * integer throws NumberFormatException, and a name without '_' or '.' can throw
		 * StringIndexOutOfBoundsException.
		 */
		public static int parseRouteId(String fName) {
			String idFragment = fName.substring(
					fName.indexOf('_') + 1,
					fName.indexOf('.'));
			return Integer.parseInt(idFragment);
		}
	}
}
