/*
 * A coroutine scope that a BaseViewModel can hold as a tag. When the model is cleared, close
 * cancels the Job in this context, which stops every coroutine launched in the scope.
 */
package unnamed;

import java.io.Closeable;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;

/**
 * A coroutine scope that cancels its job when closed.
 */
public final class CloseableCoroutineScope implements Closeable, CoroutineScope
{
  private final CoroutineContext context;

  public CloseableCoroutineScope( final CoroutineContext context )
  {
    this.context = context;
  }

  @Override
  public CoroutineContext getCoroutineContext( )
  {
    return context;
  }

  @Override
  public void close( )
  {
    JobKt.cancel( context, null );
  }
}
