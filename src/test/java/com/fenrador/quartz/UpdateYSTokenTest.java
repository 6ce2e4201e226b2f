/*
 * Starts a local python3 script through Fixture.stub, fires the scheduled token job through
 * Quartz, and checks that it fills SystemCache.accessToken and that a direct refresh replaces it.
 * It also checks that the camera list comes back in the order given to the script.
 */
package com.fenrador.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.fenrador.Fixture;
import com.fenrador.bean.CollDevice;
import com.fenrador.test.BaseJunit4Test;
import com.fenrador.util.SystemCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class UpdateYSTokenTest extends BaseJunit4Test {

	@Autowired
	private ApplicationContext ctx;

	@Test
	public void scheduledTokenJobFillsTokenAndCameraListReturnsStandInCameras() throws Exception {
		// Each --camera argument is sn:name:status. Cameras 1 and 2 are written out, and 3 to 12
		// are generated with zero-padded numbers such as YSOUT007 and status 1, making twelve in
		// all.
		List<String> args = new ArrayList<>(Arrays.asList("--app-key", "fenrador-dev-key", "--app-secret", "fenrador-dev-secret",
				"--camera", "YSOUT001:南门枪机:1", "--camera", "YSOUT002:配电室球机:0"));
		for (int i = 3; i <= 12; i++) {
			args.addAll(Arrays.asList("--camera", String.format("YSOUT%03d:枪机%d:1", i, i)));
		}
		Fixture.stub("ys7_stub.py", 18081, args.toArray(new String[0]));
		// Cleared first so the wait below sees only the job's own result.
		SystemCache.accessToken = null;
		// triggerJob runs the job asynchronously, hence the polling for up to about five seconds.
		ctx.getBean(Scheduler.class).triggerJob(ctx.getBean("ysTokenJob", JobDetail.class).getKey());
		for (int i = 0; i < 50 && SystemCache.accessToken == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(SystemCache.accessToken);
		String first = SystemCache.accessToken;
		// A direct call must yield a different token from the one the job stored.
		ctx.getBean("updateYSToken", UpdateYSToken.class).updateYS7Token();
		assertNotEquals(first, SystemCache.accessToken);
		List<CollDevice> cams = UpdateYSToken.cameraListInfo();
		// All twelve cameras must come back, in the order they were passed.
		assertEquals(12, cams.size());
		assertEquals("YSOUT012", cams.get(11).getDeviceSn());
		assertEquals("南门枪机", cams.get(0).getDeviceName());
		assertEquals("YSOUT001", cams.get(0).getDeviceSn());
		assertEquals("1", cams.get(0).getDeviceStatus());
		assertEquals("配电室球机", cams.get(1).getDeviceName());
		assertEquals("YSOUT002", cams.get(1).getDeviceSn());
		assertEquals("0", cams.get(1).getDeviceStatus());
		assertEquals(Integer.valueOf(1), cams.get(1).getChannelNum());
	}
}
