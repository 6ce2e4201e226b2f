/*
 * Tests CacheClearService inside the Spring test context. clearAll is checked for its boolean
 * answer and for the plant-type entries it puts back into SystemCache's static maps. A hand-built
 * CacheClearServiceImpl, given a SystemCache whose init throws, shows that false comes from that
 * instance's own rebuild. clearPVPlantHistory is checked for summing stored daily energy and price
 * rows dated before today. The refreshed values are read by polling the static maps, so each test
 * relies on the refresh landing within waitFor's limit.
 */
package com.fenrador.serviceImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrador.Fixture;
import com.fenrador.service.CacheClearService;
import com.fenrador.test.BaseJunit4Test;
import com.fenrador.util.IYkYtService;
import com.fenrador.util.SystemCache;

import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

public class CacheClearServiceTest extends BaseJunit4Test {

	@Autowired
	private ApplicationContext ctx;
	@Autowired
	private CacheClearService cacheClearService;
	@Autowired
	private SystemCache systemCache;
	private Fixture fx;

	@Before
	public void setUp() {
		fx = new Fixture(ctx);
	}

	@Test
	public void clearAllAnswersTrueAndReloadsPlants() throws Exception {
		Fixture.stub("ykyt_stub.py", 18083);
		// The plant is created with type 2, and its id as a string is the key later looked up in
		// SystemCache.plantTypeList.
		String id = String.valueOf(fx.plant(fx.org(0, "清缓存组织"), 2, "清缓存储能站", 100, "kW", "120.1,30.2", null));
		assertTrue(cacheClearService.clearAll());
		// Polls because the type may appear only after clearAll has returned.
		waitFor(() -> "2".equals(SystemCache.plantTypeList.get(id)));
		assertTrue(SystemCache.plantTypeMap.get("2").contains(id));
	}

	@Test
	public void clearAllAnswersFalseOnlyWhenItsOwnRebuildFails() throws Exception {
		Fixture.stub("ykyt_stub.py", 18083);
		// Built outside Spring so its fields can be swapped by reflection; iService gets the
		// context's real bean.
		CacheClearServiceImpl impl = new CacheClearServiceImpl();
		ReflectionTestUtils.setField(impl, "iService", ctx.getBean(IYkYtService.class));
		// Init parks for 0.3 s and then throws, so this instance's rebuild fails.
		ReflectionTestUtils.setField(impl, "systemCache", new SystemCache() {
			@Override
			public void init() {
				LockSupport.parkNanos(300_000_000L);
				throw new IllegalStateException("重建失败");
			}
		});
		assertFalse(impl.clearAll());
		// With the real cache back in place, the same instance answers true, which ties the
		// earlier false to the failing rebuild.
		ReflectionTestUtils.setField(impl, "systemCache", systemCache);
		assertTrue(impl.clearAll());
	}

	@Test
	public void clearPVPlantHistorySumsRowsBeforeToday() throws Exception {
		int plant = fx.plant(fx.org(0, "光伏历史组织"), 1, "光伏历史站", 50, "kW", "120.1,30.2", null);
		String id = String.valueOf(plant);
		// Loading the cache first gives the plant a history entry with power 0 before any rows
		// exist.
		systemCache.init();
		assertEquals(0.0, SystemCache.historyDataOfPlant.get(id).get("power"), 0);
		// Rows dated two days ago and one millisecond before today count; the row at the start of
		// today (999) must not: 120.5 + 80 = 200.5 power and 60.25 + 40 = 100.25 price.
		fx.insert("inventer_storage_data", "plant_id", plant, "data_time", Fixture.day0(-2), "daily_energy", 120.5, "daily_price", 60.25);
		fx.insert("inventer_storage_data", "plant_id", plant, "data_time", Fixture.day0() - 1, "daily_energy", 80.0, "daily_price", 40.0);
		fx.insert("inventer_storage_data", "plant_id", plant, "data_time", Fixture.day0(), "daily_energy", 999.0, "daily_price", 999.0);
		cacheClearService.clearPVPlantHistory();
		waitFor(() -> SystemCache.historyDataOfPlant.get(id).get("power") > 0);
		Map<String, Double> h = SystemCache.historyDataOfPlant.get(id);
		assertEquals(200.5, h.get("power"), 1e-9);
		assertEquals(100.25, h.get("price"), 1e-9);
	}

	/**
	 * Checks up to 100 times, 50 ms apart (about 5 s), then asserts once more so that a timeout
	 * fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
