package it.valrevan.common.viewmodel;

import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import unnamed.Continuation;
import unnamed.CoroutineContext;
import unnamed.CoroutineDispatcher;
import unnamed.CoroutineScope;
import unnamed.CoroutineUtils;
import unnamed.Dispatchers;
import unnamed.Lifecycle;
import unnamed.LifecycleEventObserver;
import unnamed.LifecycleOwner;
import unnamed.MainDispatcher;
import unnamed.MainDispatcherLoader;
import unnamed.RegisterScopeBlock;
import unnamed.ResumableContinuation;
import unnamed.SupervisorJobImpl;
import unnamed.SuspendFunction;
import unnamed.Unit;

/**
 * Acts only on the events with ordinal 1 and 4; all others fall through.
 */
public final class LifecycleStateObserver implements LifecycleEventObserver {
	@Override
	public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		switch (event.ordinal()) {
			case 1:
				LifecycleCoroutineScopeImpl lifecycleScope;
				final Lifecycle lifecycle = source.getLifecycle();
				// Reuse the lifecycle's scope, creating and registering it on first use
				while (true) {
					lifecycleScope = (LifecycleCoroutineScopeImpl) lifecycle.mInternalScopeRef.get();
					if (lifecycleScope != null) break;
					SupervisorJobImpl job = new SupervisorJobImpl(null);
					CoroutineDispatcher dispatcher = Dispatchers.a;
					MainDispatcher mainDispatcher = MainDispatcherLoader.b;
					// The scope's context pairs a fresh SupervisorJobImpl with the main
					// dispatcher's immediate variant.
					CoroutineContext context = CoroutineUtils.plus(job, mainDispatcher.immediate());
					lifecycleScope = new LifecycleCoroutineScopeImpl(lifecycle, context);
					if (lifecycle.mInternalScopeRef.compareAndSet(null, lifecycleScope)) {
						CoroutineUtils.launch(lifecycleScope, mainDispatcher.immediate(), null,
						    new RegisterScopeBlock(lifecycleScope, null), 2, null);
						break;
					}
				}
				final class LaunchBlock
						extends ResumableContinuation
						implements SuspendFunction<CoroutineScope, Continuation<? super Unit>, Object> {
					LaunchBlock(Continuation creation) {
						super(2, creation);
					}

					@SuppressWarnings("unchecked")
					@Override
					public final Continuation<Unit> create(Object value, Continuation<?> completion) {
						// Each start gets a new block bound to its own completion, so instances
						// are never shared between launches.
						return (Continuation<Unit>) (Continuation) new LaunchBlock(completion);
					}

					@Override
					public final Object invoke(Object p1, Object p2) {
						Continuation completion = (Continuation) p2;
						if (completion != null) completion.g();
						CoroutineUtils.throwOnFailure(Unit.a);
						throw null;
					}

					@Override
					public final Object invokeSuspend(Object value) {
						CoroutineUtils.throwOnFailure(value);
						throw null;
					}
				}
				// Launched in the lifecycle's scope, so the block is tied to that lifecycle.
				CoroutineUtils.launch(lifecycleScope, null, null, new LaunchBlock(null), 3, null);
				throw null;
			case 4:
				throw null;
		}
	}
}
