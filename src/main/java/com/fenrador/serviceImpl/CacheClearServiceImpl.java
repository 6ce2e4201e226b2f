package com.fenrador.serviceImpl;

import com.fenrador.service.CacheClearService;
import com.fenrador.util.IYkYtService;
import com.fenrador.util.SystemCache;
import com.fenrador.util.ThreadPool;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Cache reset entry points. The heavier reloads run on ThreadPool; clearAll waits for its rebuild,
 * clearPVPlantHistory returns before that work finishes.
 */
@Service
public class CacheClearServiceImpl implements CacheClearService {

    /**
     * This is static, so it is shared by every instance and every call, not kept per clearAll. It
     * is written from pool threads and read by the caller's thread.
     */
    private static boolean flagTwo = true;

    @Autowired
    private IYkYtService iService;

    @Autowired
    private SystemCache systemCache;

    @Override
    public boolean clearAll() {
        // Runs synchronously, and its result is the first half of the value returned.
        boolean flagOne = iService.refreshCache();
        // systemCache.init runs on the pool; clearAll waits for the cache to be rebuilt.
        flagTwo = true;
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                try {
                    systemCache.init();
                } catch (Exception e) {
                    // An exception from init cannot reach the caller because it is thrown on a
                    // pool thread. The stack trace and flagTwo are its only traces.
                    e.printStackTrace();
                    flagTwo = false;
                }
            }
        }, null);
        ThreadPool.execute(task);
        try {
            task.get();
        } catch (InterruptedException | ExecutionException e) {
            flagTwo = false;
        }

        // flagTwo is read once the init task queued above has finished.
        return flagOne && flagTwo;
    }

	@Override
	public void clearPVPlantHistory() {
		// The history update runs on the pool and nothing here catches its exceptions. Any failure
		// stays on the pool thread and the caller sees no result.
		ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
            	systemCache.updateHistoryDataPlant();
            }
        });
		
	}

}
