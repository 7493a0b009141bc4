/*
 * Abstract base for a unit of work that keeps its state in volatile flags, counters, a deadline
 * and a per-instance ReentrantLock with one Condition. Subclasses supply e(). b_() records the
 * current thread and sets p, g_() updates k and p from o, q, r and n, and f() clears C, B and H.
 * a(long, TimeUnit) passes this object to the static E and, on a -1 reply, stores the deadline
 * that o() counts down from.
 */
package com.igexin.b.a.d;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class e extends a_2 {
	protected static f E;
	public int A;
	public Exception B;
	public Object C;
	public com.igexin.b.a.d.a.f D;
	Thread H;
	protected volatile boolean I;
	int J;
	private byte a;
	protected volatile boolean k;
	protected volatile boolean m_2;
	protected volatile boolean n;
	protected volatile boolean o;
	protected volatile boolean p;
	protected volatile boolean q;
	protected volatile boolean r;
	protected volatile boolean s;
	protected volatile boolean t;
	protected volatile long u;
	volatile int v;
	public long w;
	public int x;
	public int y;
	public int z;
	protected com.igexin.b.a.d.a.c_2 K;
	protected final ReentrantLock F;
	protected final Condition G;

	public e(int z) {
		this(z, null);
	}
	public e(int z, com.igexin.b.a.d.a.c_2 listener) {
		this.z = z;
		this.K = listener;
		this.F = new ReentrantLock();
		this.G = this.F.newCondition();
	}

	public final int a(long time, TimeUnit unit) {
		int result = 0;
		if(time > 0L) {
			switch(E.k.a(this, time, unit)) {
			case -2:
				result = -2;
				break;
			case -1:
				// Deadline in epoch milliseconds. For example, time 5 in SECONDS at time T sets u
				// to T + 5000. A time of 0 or less returns 0 without calling E.
				this.u = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(time, unit);
				result = -1;
				break;
			case 1:
				result = 1;
			}
		}

		return result;
	}
	public long a(TimeUnit unit) {
		// Converts with truncation, so 2500 ms left in SECONDS gives 2. The result is negative
		// once the deadline has passed.
		return unit.convert(this.o(), TimeUnit.MILLISECONDS);
	}
	// keeps the low nibble of the flags byte and stores the value in the high nibble
	public final void a(int value) {
		// For example, a = 0x0A and value 0x13 give 0x3A.
		this.a = (byte)(this.a & 15 | (value & 15) << 4);
	}
	public final void a(int seconds, com.igexin.b.a.d.a.f callback) {
		// Only negative values throw; zero is accepted.
		if(seconds < 0) {
			throw new IllegalArgumentException("second must > 0");
		} else {
			this.y = seconds;
			this.D = callback;
		}
	}

	public final void a(com.igexin.b.a.d.a.c_2 listener) {
		this.K = listener;
	}
	public final void b(long w) {
		this.w = w;
	}

	public void b_() {
		this.H = Thread.currentThread();
		this.p = true;
	}
	public void c() {
		if(this.k || this.m_2) {
			this.f();
		}
	}
	public void d() {
		this.s = true;
	}
	protected abstract void e();
	public void f() {
		this.C = null;
		this.B = null;
		this.H = null;
	}
	protected void g() {
	}
	protected void g_() {
		// k is set only when none of o, q or r is set. Otherwise p is cleared only while k is
		// false (and, in the o case, n is also false); if only r is set, nothing changes.
		if(!this.o && !this.q && !this.r) {
			this.k = true;
			this.p = false;
		} else if(this.q && !this.k) {
			this.p = false;
		} else if(this.o && !this.n && !this.k) {
			this.p = false;
		}
	}

	// increments the counter and keeps it within the mask
	final void n() {
		++this.J;
		// For example, J = 0x00FFFFFF increments to 0x01000000 and masks to 0.
		this.J &= 0x40ffffff;
	}
	long o() {
		return this.u - System.currentTimeMillis();
	}
	public final void p() {
		this.k = true;
	}

	public final boolean q() {
		return this.n;
	}

	public final boolean r() {
		return this.m_2;
	}
	public final boolean s() {
		return this.k;
	}
	public final Thread t() {
		return this.H;
	}
	public final void u() {
		this.m_2 = true;
	}
	protected void v() {
		if(this.K != null) {
			this.K.a(com.igexin.b.a.d.a.d_2.error);
		}

	}
}
