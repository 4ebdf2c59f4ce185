package de.calrenix.poibase.settings;

import a1.d_2;

import androidx.appcompat.widget.b1_2;

import c1.c_2;

import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.settings.values.routing.RouteCalculationType;
import de.calrenix.poibase.settings.values.routing.RouteCountMax;
import de.calrenix.poibase.settings.values.routing.RouteProfile;
import de.calrenix.poibase.settings.values.routing.truck.DangerGoods;

import e7.c1_2;
import e7.s0_2;
import e7.z0_2;

import i7.e;
import i7.g_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.coroutines.internal.ContextScope;

import l6.a_2;

import q6.f_2;

import x0.q_2;

import x6.h_2;

/**
 * Snapshot of the routing settings kept in a preferences data store named by settingsName. An
 * instance holds an exclusive per-name permit from construction until closeAndRelease finishes, so
 * every instance must be closed or later instances for the same name block forever.
 */
public class RouteCalculationSettings {

	public final String settingsName;
	public c_2<d_2> dataStore = null;

	public static final Object LOCK = new Object();
	/**
	 * Holds one fair single-permit semaphore per settings name. Entries are never removed, so this
	 * holds one semaphore for every name ever opened.
	 */
	public static final ConcurrentHashMap<String, Semaphore> semaphores = new ConcurrentHashMap<String, Semaphore>();
	/**
	 * Counts data store writes that have started but not finished, across all names.
	 * closeAndRelease and deleteRouteAsync wait for it to reach zero before touching any store or
	 * file.
	 */
	public static final AtomicInteger pendingOperations = new AtomicInteger(0);

	public RouteCalculationSettings(String name) {
		// Lookup and insert happen under LOCK, so two constructors for a new name cannot create
		// two different semaphores for it.
		synchronized (LOCK) {

			settingsName = name;
			Semaphore sem = semaphores.get(name);

			if (sem == null) {
				sem = new Semaphore(1, true);
				semaphores.put(name, sem);
			}

			try {
				// Blocks until the previous instance with this name has run closeAndRelease.
				// Loads, saves and deletes of one route id therefore run one after another, in the
				// fair order they arrived.
				sem.acquire();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies a stored route's settings to the live settings on a background thread. This waits
	 * behind any save or delete of the same id.
	 */
	public static void loadRouteAsync(int routeId) {

		Thread thread = new Thread(new Runnable() {

			public void run() {
				RouteCalculationSettings s = new RouteCalculationSettings(
						"route_" + Integer.toString(routeId));
				s.loadFromStore(false);
				s.closeAndRelease();
			}
		});
		thread.start();
	}

	public static void deleteRouteAsync(int routeId) {

		Thread thread = new Thread(new Runnable() {

			public void run() {
				final RouteCalculationSettings s = new RouteCalculationSettings(
						"route_" + Integer.toString(routeId));
				// The path must match the data store's file name,
				// datastore/<settingsName>.preferences_pb under the app files directory.
				// IterateRoutes relies on the same layout.
				OnBlockReleased release = new OnBlockReleased() {
					public void onReleased() {
						String fileName = "datastore/" + s.settingsName
								+ ".preferences_pb";
						File file = new File(PoibaseApp.getInstance().getFilesDir(),
								fileName);
						if (!file.delete()) {
							// If the file cannot be removed now, for example while it is still
							// open, it is removed when the process exits.
							file.deleteOnExit();
						}
					}
				};
				// Deleting while a write is in flight could let that write recreate the file.
				// Deletion waits, polling every 200 ms, until no write is pending.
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
				// This instance never opened its store, so closing only returns the permit.
				s.closeAndRelease();
			}
		});
		thread.start();
	}

	/**
	 * Each value is read with the current live value as its default, so a missing key counts as
	 * unchanged. With onlyCheck the method returns false at the first difference and changes
	 * nothing. Otherwise it copies every differing value into the live settings and persists it. A
	 * true result means nothing differed, or everything was applied.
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
				AppSettings.trafficCalculation);
		if (mRoutingOption_trafficCalculation != AppSettings.trafficCalculation) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.trafficCalculation = mRoutingOption_trafficCalculation;
		}
		int mRoutingOptionGuidanceTimingFirst = getInt(
				"mRoutingOptionGuidanceTimingFirst",
				AppSettings.guidanceTimingFirst);
		if (mRoutingOptionGuidanceTimingFirst != AppSettings.guidanceTimingFirst) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.guidanceTimingFirst = mRoutingOptionGuidanceTimingFirst;
		}
		int mRoutingOptionGuidanceTimingSecond = getInt(
				"mRoutingOptionGuidanceTimingSecond",
				AppSettings.guidanceTimingSecond);
		if (mRoutingOptionGuidanceTimingSecond != AppSettings.guidanceTimingSecond) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.guidanceTimingSecond = mRoutingOptionGuidanceTimingSecond;
		}
		int mRoutingOption_dieselEuro = getInt(
				"mRoutingOption_dieselEuro",
				AppSettings.dieselEuro);
		if (mRoutingOption_dieselEuro != AppSettings.dieselEuro) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dieselEuro = mRoutingOption_dieselEuro;
		}
		boolean mShowTrafficInfo = getBoolean(
				"mShowTrafficInfo",
				AppSettings.showTrafficInfo.get());
		if (mShowTrafficInfo != AppSettings.showTrafficInfo.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.showTrafficInfo.set(mShowTrafficInfo, 2);
		}
		boolean mRoutingDontAllowPublicTransit = getBoolean(
				"mRoutingDontAllowPublicTransit",
				AppSettings.dontAllowPublicTransit.get());
		if (mRoutingDontAllowPublicTransit != AppSettings.dontAllowPublicTransit.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowPublicTransit.set(mRoutingDontAllowPublicTransit, 2);
		}
		boolean mRoutingDontAllowHighways = getBoolean(
				"mRoutingDontAllowHighways",
				AppSettings.dontAllowHighways.get());
		if (mRoutingDontAllowHighways != AppSettings.dontAllowHighways.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowHighways.set(mRoutingDontAllowHighways, 2);
		}
		boolean mRoutingDontAllowTollRoads = getBoolean(
				"mRoutingDontAllowTollRoads",
				AppSettings.dontAllowTollRoads.get());
		if (mRoutingDontAllowTollRoads != AppSettings.dontAllowTollRoads.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowTollRoads.set(mRoutingDontAllowTollRoads, 2);
		}
		boolean mRoutingDontAllowFerries = getBoolean(
				"mRoutingDontAllowFerries",
				AppSettings.dontAllowFerries.get());
		if (mRoutingDontAllowFerries != AppSettings.dontAllowFerries.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowFerries.set(mRoutingDontAllowFerries, 2);
		}
		boolean mRoutingDontAllowTunnels = getBoolean(
				"mRoutingDontAllowTunnels",
				AppSettings.dontAllowTunnels.get());
		if (mRoutingDontAllowTunnels != AppSettings.dontAllowTunnels.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowTunnels.set(mRoutingDontAllowTunnels, 2);
		}
		boolean mRoutingDontAllowDirtRoads = getBoolean(
				"mRoutingDontAllowDirtRoads",
				AppSettings.dontAllowDirtRoads.get());
		if (mRoutingDontAllowDirtRoads != AppSettings.dontAllowDirtRoads.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowDirtRoads.set(mRoutingDontAllowDirtRoads, 2);
		}
		boolean mRoutingDontAllowCarShuttleTrains = getBoolean(
				"mRoutingDontAllowCarShuttleTrains",
				AppSettings.dontAllowCarShuttleTrains.get());
		if (mRoutingDontAllowCarShuttleTrains != AppSettings.dontAllowCarShuttleTrains.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowCarShuttleTrains.set(mRoutingDontAllowCarShuttleTrains, 2);
		}
		boolean mRoutingBarierfree = getBoolean(
				"mRoutingBarierfree",
				AppSettings.barrierFree.get());
		if (mRoutingBarierfree != AppSettings.barrierFree.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.barrierFree.set(mRoutingBarierfree, 2);
		}
		boolean mRoutingDontAllowCarSharing = getBoolean(
				"mRoutingDontAllowCarSharing",
				AppSettings.dontAllowCarSharing.get());
		if (mRoutingDontAllowCarSharing != AppSettings.dontAllowCarSharing.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowCarSharing.set(mRoutingDontAllowCarSharing, 2);
		}
		boolean mRoutingDontAllowTaxi = getBoolean(
				"mRoutingDontAllowTaxi",
				AppSettings.dontAllowTaxi.get());
		if (mRoutingDontAllowTaxi != AppSettings.dontAllowTaxi.get()) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.dontAllowTaxi.set(mRoutingDontAllowTaxi, 2);
		}
		// The same key was read and applied at the top, so this second read finds it equal.
		mRoutingOption_maxTransitChanges = getInt(
				"mRoutingOption_maxTransitChanges",
				AppSettings.maxTransitChanges);
		if (mRoutingOption_maxTransitChanges != AppSettings.maxTransitChanges) {
			if (onlyCheck) {
				return false;
			}
			AppSettings.maxTransitChanges = mRoutingOption_maxTransitChanges;
		}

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
		// This is the same condition that guards the truck writes in saveRouteAsync, so the truck
		// keys are read only in the case where they were written.
		if (PoibaseApp.getInstance().tertiaryGate.isEnabled() &&
				(b1_2.o() == 3 || b1_2.o() == 4)) {

			float truckHeight = getFloat(
					"TruckHeight",
					RouteProfile.getInstance().getHeantFeet().get().floatValue());
			if (truckHeight != RouteProfile.getInstance().getHeantFeet().get().floatValue()) {
				if (onlyCheck) {
					return false;
				}
				RouteProfile.getInstance().getHeantFeet().value = truckHeight;
				RouteProfile.getInstance().getHeantFeet().persist();
			}
			float truckLength = getFloat(
					"TruckLength",
					RouteProfile.getInstance().getLengthFeet().get().floatValue());
			if (truckLength != RouteProfile.getInstance().getLengthFeet().get().floatValue()) {
				if (onlyCheck) {
					return false;
				}
				RouteProfile.getInstance().getLengthFeet().value = truckLength;
				RouteProfile.getInstance().getLengthFeet().persist();
			}
			float totalWeight = getFloat(
					"TruckWeightTotal",
					RouteProfile.getInstance().getWeightTons().get().floatValue());
			if (totalWeight != RouteProfile.getInstance().getWeightTons().get().floatValue()) {
				if (onlyCheck) {
					return false;
				}
				RouteProfile.getInstance().getWeightTons().value = totalWeight;
				RouteProfile.getInstance().getWeightTons().persist();
			}

			int trailerCount = getInt(
					"TruckTrailerCount",
					RouteProfile.getInstance().getAmountTrailer().getValue());
			// The int is widened to float for the comparison. Small trailer counts compare
			// exactly.
			if (trailerCount != RouteProfile.getInstance().getAmountTrailer().getValue()
					.floatValue()) {
				if (onlyCheck) {
					RouteProfile.getInstance().getAmountTrailer().getValue();
					return false;
				}
				RouteProfile.getInstance().getAmountTrailer().value = trailerCount;
				RouteProfile.getInstance().getAmountTrailer().save();
			}

			float weightPerAxle = getFloat(
					"TruckWeightPerAxle",
					RouteProfile.getInstance().getWeightTons1Axle().get().floatValue());
			if (weightPerAxle != RouteProfile.getInstance().getWeightTons1Axle().get()
					.floatValue()) {
				if (onlyCheck) {
					return false;
				}
				RouteProfile.getInstance().getWeightTons1Axle().value = weightPerAxle;
				RouteProfile.getInstance().getWeightTons1Axle().persist();
			}

			float truckWidth = getFloat(
					"TruckWidth",
					RouteProfile.getInstance().getWidthFeet().get().floatValue());
			if (truckWidth != RouteProfile.getInstance().getWidthFeet().get().floatValue()) {
				if (onlyCheck) {
					return false;
				}
				RouteProfile.getInstance().getWidthFeet().value = truckWidth;
				RouteProfile.getInstance().getWidthFeet().persist();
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
		int routeCountMax = getInt("RouteCountMax", RouteCountMax.getInstance().getValue());
		if (routeCountMax != RouteCountMax.getInstance().getValue()) {
			if (onlyCheck) {
				return false;
			}
			RouteCountMax.getInstance().value = routeCountMax;
			RouteCountMax.getInstance().save();
		}

		// This runs in both modes, including an onlyCheck call that found no difference.
		AppSettings.saveRoutingSettings(PoibaseApp.getInstance());
		return true;
	}

	/**
	 * Builds the store lazily on first use; later calls reuse it until closeAndRelease.
	 */
	public final void ensureDataStore() {
		if (dataStore == null) {
			PoibaseApp app = PoibaseApp.getInstance();
			String name = settingsName;
			h6.b_2 scheduler = n6.a_2.a;
			ArrayList migrations = new ArrayList<>();
			// The store's scope needs a job; add one if the context lacks it
			f_2 context = new g_2(scheduler).plus(new c1_2(null));
			ContextScope scope = new ContextScope(context.get(z0_2.b_2.a) == null
					? context.plus(new c1_2(null)) : context);
			b1.a_2 fileProducer = new b1.a_2(app, name);
			a1.c_2 serializer = new a1.c_2(fileProducer);
			u5.a_2 corruptionHandler = new u5.a_2();
			List initTasks = a0.b_2.B(new x0.e(migrations, null));
			q_2 store = new q_2<>(serializer, initTasks, corruptionHandler, scope);
			a1.b_2 preferencesStore = new a1.b_2(store);
			dataStore = new c_2<>(preferencesStore, scope);
		}
	}

	public final String getRouteName() {
		ensureDataStore();
		d_2.a_2<String> key = new d_2.a_2<>("routeName");
		w5.c_2<d_2> data = dataStore.b();
		z5.b_2 mapper = preferences -> {
			String value = ((d_2) preferences).b(key);
			if (value == null) {
				return null;
			}
			return value;
		};
		w5.c_2 single = new f6.c_2<>(data, mapper);
		// Each RuntimeException from the read is logged and the read is retried, up to 5 attempts
		// in total. After that the method gives up and returns null, as it also does when the key
		// is absent.
		int tryMax = 5;
		while (true) {
			boolean done = false;
			try {
				String result = (String) single.b("");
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
	 * A missing key yields defaultValue. After 5 failed read attempts defaultValue is also
	 * returned, so callers cannot tell a failure from an absent key.
	 */
	public final Integer getInt(String settingsName, Integer defaultValue) {
		ensureDataStore();
		d_2.a_2<Integer> key = new d_2.a_2<>(settingsName);
		w5.c_2<d_2> data = dataStore.b();
		z5.b_2 mapper = preferences -> {
			Integer value = ((d_2) preferences).b(key);
			if (value == null) {
				return defaultValue;
			}
			return value;
		};
		w5.c_2 single = new f6.c_2<>(data, mapper);
		int tryMax = 5;
		while (true) {
			boolean done = false;
			try {
				Integer result = (Integer) single.b(defaultValue);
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

	public final Float getFloat(String settingsName, Float defaultValue) {
		ensureDataStore();
		d_2.a_2<Float> key = new d_2.a_2<>(settingsName);
		w5.c_2<d_2> data = dataStore.b();
		z5.b_2 mapper = preferences -> {
			Float value = ((d_2) preferences).b(key);
			if (value == null) {
				return defaultValue;
			}
			return value;
		};
		w5.c_2 single = new f6.c_2<>(data, mapper);
		int tryMax = 5;
		while (true) {
			boolean done = false;
			try {
				Float result = (Float) single.b(defaultValue);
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

	public final Boolean getBoolean(String settingsName, Boolean defaultValue) {
		ensureDataStore();
		d_2.a_2<Boolean> key = new d_2.a_2<>(settingsName);
		w5.c_2<d_2> data = dataStore.b();
		z5.b_2 mapper = preferences -> {
			Boolean value = ((d_2) preferences).b(key);
			if (value == null) {
				return defaultValue;
			}
			return value;
		};
		w5.c_2 single = new f6.c_2<>(data, mapper);

		int tryMax = 5;
		while (true) {
			boolean done = false;
			try {
				Boolean result = (Boolean) single.b(defaultValue);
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
	 * The store is disposed and the permit returned only after pending writes reach zero, so
	 * queued writes land before the store goes away.
	 */
	public final void closeAndRelease() {
		OnBlockReleased release = new OnBlockReleased() {
			@Override
			public void onReleased() {
				c_2<d_2> store = dataStore;
				if (store != null) {
					store.a();
					// Dispose the store and block until the disposal has completed
					c_2<d_2> disposedStore = dataStore;
					f_2 context = disposedStore.b.n();
					z0_2.b_2 jobKey = z0_2.b_2.a;
					f_2 contextWithoutJob = context.minusKey(jobKey);
					c1.a_2 block = new c1.a_2(disposedStore, null);
					// The job was removed just above, so this check only guards the invariant that
					// the completable runs without its own job.
					if (contextWithoutJob.get(jobKey) != null) {
						String message = h_2.g(contextWithoutJob,
								"Completable context cannot contain job in it.Its lifecycle should be managed via Disposable handle. Had ");
						throw new IllegalArgumentException(message.toString());
					}
					e completable = new e(s0_2.a, contextWithoutJob, block);
					e6.a_2 source = new e6.a_2(completable);
					d6.a_2 observer = new d6.a_2<>();
					try {
						source.g(observer);
					} catch (NullPointerException ex) {
						throw ex;
					} catch (Throwable ex) {
						s4.a_2.v(ex);
						m6.a_2.a(ex);
						NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
						npe.initCause(ex);
						throw npe;
					}
					if (observer.getCount() != 0L) {
						try {
							observer.await();
						} catch (InterruptedException ex) {
							// When interrupted, the observer is marked disposed and the upstream
							// subscription is cancelled before the interruption is rethrown.
							observer.d = true;
							x5.b_2 disposable = observer.c;
							if (disposable != null) {
								disposable.a();
							}
							throw k6.b_2.b(ex);
						}
					}
					Throwable error = observer.b;
					if (error != null) {
						throw k6.b_2.b(error);
					}
				}
				Semaphore sem = semaphores.get(settingsName);
				if (sem != null) {
					sem.release();
				}
			}
		};

		// With no pending writes, the release runs synchronously on the caller's thread. Otherwise
		// a background thread polls every 200 ms, and this method returns before the store is
		// closed and the permit is free.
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
	 * The write is asynchronous. d() counts it when it starts, and success or error uncounts it,
	 * so pendingOperations returns to zero either way.
	 */
	public final void putInt(String settingsName, Integer value) {
		ensureDataStore();
		dataStore.c(new androidx.car.app.a_2(settingsName, value)).a(
				new a_2<d_2>() {
					@Override
					public void b(d_2 result) {
						pendingOperations.decrementAndGet();
					}

					@Override
					public void d() {
						pendingOperations.incrementAndGet();
					}

					@Override
					public void onError(Throwable e) {
						pendingOperations.decrementAndGet();
					}
				});
	}

	public final void putFloat(String settingsName, Float value) {
		ensureDataStore();
		dataStore.c(new s.a_2(settingsName, value)).a(
				new a_2<d_2>() {
					@Override
					public void b(d_2 result) {
						pendingOperations.decrementAndGet();
					}

					@Override
					public void d() {
						pendingOperations.incrementAndGet();
					}

					@Override
					public void onError(Throwable e) {
						pendingOperations.decrementAndGet();
					}
				});
	}

	public final void putBoolean(String settingsName, Boolean value) {
		ensureDataStore();
		dataStore.c(new t5.a_2(settingsName, value)).a(
				new a_2<d_2>() {
					@Override
					public void b(d_2 result) {
						pendingOperations.decrementAndGet();
					}

					@Override
					public void d() {
						pendingOperations.incrementAndGet();
					}

					@Override
					public void onError(Throwable e) {
						pendingOperations.decrementAndGet();
					}
				});
	}

	/**
	 * Writes the live routing settings under route_<id> on a background thread. The key strings
	 * must match those read in loadFromStore exactly, including the spelling of
	 * mRoutingBarierfree. Renaming one here or there leaves stored values unread.
	 */
	public static void saveRouteAsync(int id, String routeName) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				final RouteCalculationSettings s = new RouteCalculationSettings(
						"route_" + Integer.toString(id));
				// A null name leaves any previously stored routeName in place.
				if (routeName != null) {
					s.ensureDataStore();
					s.dataStore.c(new t5.b_2(routeName)).a(
							new a_2<d_2>() {
								@Override
								public void b(d_2 result) {
									pendingOperations.decrementAndGet();
								}

								@Override
								public void d() {
									pendingOperations.incrementAndGet();
								}

								@Override
								public void onError(Throwable e) {
									pendingOperations.decrementAndGet();
								}
							});
				}
				s.putInt(
						"mRoutingOption_maxTransitChanges",
						AppSettings.maxTransitChanges);
				s.putInt(
						"mRoutingOption_trafficCalculation",
						AppSettings.trafficCalculation);
				s.putInt(
						"mRoutingOptionGuidanceTimingFirst",
						AppSettings.guidanceTimingFirst);
				s.putInt(
						"mRoutingOptionGuidanceTimingSecond",
						AppSettings.guidanceTimingSecond);
				s.putInt(
						"mRoutingOption_dieselEuro",
						AppSettings.dieselEuro);
				s.putBoolean(
						"mShowTrafficInfo",
						AppSettings.showTrafficInfo.get());
				s.putBoolean(
						"mRoutingDontAllowPublicTransit",
						AppSettings.dontAllowPublicTransit.get());
				s.putBoolean(
						"mRoutingDontAllowHighways",
						AppSettings.dontAllowHighways.get());
				AppSettings.dontAllowHighways.get();
				s.putBoolean(
						"mRoutingDontAllowTollRoads",
						AppSettings.dontAllowTollRoads.get());
				s.putBoolean(
						"mRoutingDontAllowFerries",
						AppSettings.dontAllowFerries.get());
				s.putBoolean(
						"mRoutingDontAllowTunnels",
						AppSettings.dontAllowTunnels.get());
				s.putBoolean(
						"mRoutingDontAllowDirtRoads",
						AppSettings.dontAllowDirtRoads.get());
				s.putBoolean(
						"mRoutingDontAllowCarShuttleTrains",
						AppSettings.dontAllowCarShuttleTrains.get());
				s.putBoolean(
						"mRoutingBarierfree",
						AppSettings.barrierFree.get());
				s.putInt(
						"mRoutingOption_maxTransitChanges",
						AppSettings.maxTransitChanges);
				s.putBoolean(
						"mRoutingDontAllowCarSharing",
						AppSettings.dontAllowCarSharing.get());
				s.putBoolean(
						"mRoutingDontAllowTaxi",
						AppSettings.dontAllowTaxi.get());
				s.putInt(
						"RouteCalculationType",
						RouteCalculationType.getInstance().getValue());
				s.putInt("RouteProfile", RouteProfile.getInstance().getValue());
				if (PoibaseApp.getInstance().tertiaryGate.isEnabled() &&
						(b1_2.o() == 3 || b1_2.o() == 4)) {

					s.putFloat(
							"TruckHeight",
							RouteProfile.getInstance().getHeantFeet().get().floatValue());
					s.putFloat(
							"TruckLength",
							RouteProfile.getInstance().getLengthFeet().get().floatValue());
					s.putFloat(
							"TruckWeightTotal",
							RouteProfile.getInstance().getWeightTons().get().floatValue());
					s.putInt(
							"TruckTrailerCount",
							RouteProfile.getInstance().getAmountTrailer().getValue());
					RouteProfile.getInstance().getAmountTrailer().getValue();
					s.putFloat(
							"TruckWeightPerAxle",
							RouteProfile.getInstance().getWeightTons1Axle().get()
									.floatValue());
					s.putFloat(
							"TruckWidth",
							RouteProfile.getInstance().getWidthFeet().get().floatValue());
					s.putInt(
							"DangerGoods",
							DangerGoods.getInstance().getValue());
				}
				s.putInt("RouteCountMax", RouteCountMax.getInstance().getValue());

				// Queued writes are still counted at this point, so the release waits for them to
				// finish.
				s.closeAndRelease();
			}
		});
		thread.start();
	}

	/**
	 * Callback for work that must run once the data store writes are done.
	 */
	public interface OnBlockReleased {

		void onReleased();
	}

	/// Iterates over all route_*.preferences_pb files in the datastore directory
	public static class IterateRoutes {

		public final ArrayList<String> routeFiles;

		// 0 is the starting position
		public int position = 0;

		/**
		 * Collects file names starting with route_ and ending with .preferences_pb. If the
		 * directory does not exist, listFiles returns null and the list stays empty. The order is
		 * whatever listFiles returns.
		 */
		public IterateRoutes() {
			routeFiles = new ArrayList<>(30);
			File dataStoreDir = new File(PoibaseApp.getInstance().getFilesDir(), "datastore");
			File[] allFiles = dataStoreDir.listFiles();
			if (allFiles != null) {
				for (File f : allFiles) {
					if (f.getName().regionMatches(0, "route_", 0, "route_".length()) &&
							f.getName().endsWith(".preferences_pb")) {
						routeFiles.add(f.getName());
					}
				}
			}
		}

		/**
		 * Single pass over the list: returns null once every name has been returned.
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
		 * route_42.preferences_pb gives "42", which parses to 42. A fragment that is not an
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
