/*
 * Watches a lifecycle and, each time it reaches ON_START, launches a coroutine in that lifecycle's
 * coroutine scope. The coroutine body is the local LaunchBlock class. It rethrows a failed resume
 * value and otherwise completes at once with Unit, without suspending. ON_STOP and all other
 * events do nothing.
 */
package it.valrevan.common.viewmodel;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleKt;
import androidx.lifecycle.LifecycleOwner;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import unnamed.CoroutineUtils;
import unnamed.ResumableContinuation;

/**
 * Acts only on ON_START and ON_STOP; all other events fall through.
 */
public final class LifecycleStateObserver implements LifecycleEventObserver {
	@Override
	public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		switch (event) {
			case ON_START:
				LifecycleCoroutineScopeImpl lifecycleScope;
				final Lifecycle lifecycle = source.getLifecycle();
				// Reuse the lifecycle's scope, creating and registering it on first use: a fresh
				// supervisor job with the main dispatcher's immediate variant.
				lifecycleScope = (LifecycleCoroutineScopeImpl) LifecycleKt.getCoroutineScope(lifecycle);
				// Coroutine body passed to launch, in the form of a suspend lambda taking a scope.
				final class LaunchBlock
						extends ResumableContinuation
						implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
					LaunchBlock(Continuation creation) {
						super(2, creation);
					}

					@SuppressWarnings("unchecked")
					@Override
					public final Continuation<Unit> create(Object value, Continuation<?> completion) {
						// Each call builds a fresh block bound to the given completion, so every
						// launch runs its own instance.
						return (Continuation<Unit>) (Continuation) new LaunchBlock(completion);
					}

					@Override
					public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
						// Entry point when the block is invoked as a lambda: it creates the
						// instance for this run and executes its body with Unit.
						return ((LaunchBlock) (Continuation) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
					}

					@Override
					public final Object invokeSuspend(Object value) {
						// Rethrows if the coroutine was resumed with a failure; otherwise there is
						// nothing to do.
						ResultKt.throwOnFailure(value);
						return Unit.INSTANCE;
					}
				}
				// Each ON_START launches a new coroutine into the same lifecycle-bound scope.
				CoroutineUtils.launch(lifecycleScope, null, null, new LaunchBlock(null), 3, null);
				break;
			case ON_STOP:
				break;
		}
	}
}
