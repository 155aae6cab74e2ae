/*
 * Gives the tests a shared host: it starts the stub server, runs every AsyncTask on a pooled
 * background thread while counting those still running, and drives Robolectric's paused main
 * looper until that count is zero and the looper is idle. A test can instead hold new tasks in a
 * list and run them when it chooses. The counter and the pool are static, so they are shared by
 * every test in the JVM.
 */
package com.garnodor.misLoterias;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.DatePicker;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * The host's part in the tests and the start example: the stub server, AsyncTasks on counted
 * background threads, and the main looper run until the app's network work has ended, or held for a
 * test to run; also the app's date picker dialog, which several screens open.
 */
public final class Anfitrion {

	/**
	 * The number of tasks handed to the executor and not yet finished.
	 */
	private static final AtomicInteger pendientes = new AtomicInteger();
	/**
	 * A cached pool, so every task gets a thread at once and none waits behind another.
	 */
	private static final ExecutorService hilos = Executors.newCachedThreadPool();

	private Anfitrion() {
	}

	/** Starts the stub server (once per JVM) and counts the AsyncTasks of this test. */
	public static void preparar() throws IOException {
		StubServer.start();
		ShadowPausedAsyncTask.overrideExecutor(tarea -> {
			// The count rises before the hand-off, so esperar cannot see zero between a task's
			// submission and its start.
			pendientes.incrementAndGet();
			hilos.execute(() -> {
				try {
					tarea.run();
				} finally {
					// Decrementing in finally keeps the count right when a task throws; otherwise
					// esperar would run until its time limit.
					pendientes.decrementAndGet();
				}
			});
		});
	}

	/** Starts the app's MainActivity and lets its network tasks end. */
	public static MainActivity arrancar() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		esperar();
		return main;
	}

	/** Holds the AsyncTasks started from now on, unrun, in the list it gives, until preparar(). */
	public static List<Runnable> retener() {
		List<Runnable> retenidas = new ArrayList<Runnable>();
		// Held tasks are only added to the list and never counted, so esperar does not wait for
		// them.
		ShadowPausedAsyncTask.overrideExecutor(retenidas::add);
		return retenidas;
	}

	/** Runs the held AsyncTasks with the screen being left: closes the open dialog, goes Back and waits. */
	public static void soltarYVolver(MainActivity actividad, List<Runnable> retenidas) throws IOException {
		// The counting executor is put back first, so any tasks the held ones start are counted;
		// the held tasks themselves run synchronously on this thread.
		preparar();
		retenidas.forEach(Runnable::run);
		ShadowDialog.getLatestDialog().cancel();
		actividad.onBackPressed();
		esperar();
	}

	/** Runs the main looper until no AsyncTask is left and nothing more is due now. */
	public static void esperar() {
		// The limit is 20 s of wall time, with 10 ms sleeps between rounds; a task that takes 50
		// ms is seen as done after about five rounds.
		long limite = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// Both conditions are checked after idling, because a background task may post its
			// result to the looper after an idle round has ended.
			if (pendientes.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns without waiting any longer.
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < limite);
		throw new AssertionError("Tareas sin terminar: " + pendientes.get());
	}

	/** Lets the given time pass on the main looper's clock, then waits as esperar does. */
	public static void pasar(long milisegundos) {
		// Settles the work already under way, lets the clock advance so delayed posts run, then
		// settles any tasks those posts started.
		esperar();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
		esperar();
	}

	/** Picks the day in the date picker dialog on show, accepts and waits; gives the picker. */
	public static Dialog elegirFecha(LocalDate dia) {
		Dialog selector = ShadowDialog.getLatestDialog();
		((DatePicker) selector.findViewById(R.id.datePicker)).updateDate(dia.getYear(), dia.getMonthValue() - 1,
				dia.getDayOfMonth());
		selector.findViewById(R.id.boton_aceptar).performClick();
		esperar();
		return selector;
	}
}
