/*
 * Tween from start to end over a duration, shaped by a curve code. The result is cached and
 * recomputed only after setTime, init or disableLooping clears the `computed` flag. Callers step
 * time with advance and read getValue.
 */
package unnamed;

public final class Interpolator
{
	private int curve;
	private int start;
	private int end;
	int duration;
	int elapsed;
	private int value;
	private boolean looping = true;
	private boolean computed = false;
	
	public Interpolator()
	{
		init(0, 0, 0, 0);
	}

	public final void init(int func, int begin, int finish, int duration)
	{
		curve = func;
		start = begin;
		end = finish;
		this.duration = duration;
		setTime(0);
	}
	
	public final void disableLooping()
	{
		looping = false;
		computed = false;
	}
	
	/* Updates the elapsed time; the value is recalculated on the next getValue(). */
	public final void setTime(int time)
	{
		computed = false;
		elapsed = time;
	}
	
	/* Advances interpolation time by delta. */
	public final boolean advance(int delta)
	{
		if(elapsed <= duration)
		{
			setTime(elapsed + delta);
			if(elapsed > duration)
				return false;
		}
		return true;
	}
	
	/* Returns the current value. The value is only recalculated when necessary. */
	public final int getValue()
	{
		if(!computed)
		{
			int range = end - start;
			int curveTime = duration;
			// A duration of zero or less yields `end` directly and avoids dividing by zero.
			if(curveTime > 0)
			{
				int elapsedTime = elapsed;
				
				if(looping)
					elapsedTime = GraphicsUtil.clampToZero(elapsedTime, curveTime);
				
				switch(curve)
				{
				default:
					if(elapsed >= duration)
						value = end;
					else
						value = start;
					break;
				
				// Linear. With start 0, end 100, duration 10 and elapsed 5, the value is 50.
				case 0:
					value = range * elapsedTime / curveTime + start;
					break;

				case 1:
					value = (int) (range * Math.sin(1.5707963267948966D * ((double) elapsedTime / curveTime))) + start;
					break;

				// Quadratic ease in the first and last 2/5 of the duration, linear in between.
				// With duration 10 the cut point is 4: elapsed 2 maps to 1 and gives 10 for a
				// range of 100, and elapsed 8 maps to 9 and gives 90.
				case 2:
					int mid = 2 * curveTime / 5;
					if(elapsedTime < mid)
					{
						elapsedTime = elapsedTime * elapsedTime / mid;
					}
					else
					{
						int right = curveTime - mid;
						if(elapsedTime > right)
						{
							elapsedTime = curveTime - elapsedTime;
							elapsedTime = curveTime - elapsedTime * elapsedTime / mid;
						}
					}
					
					value = range * elapsedTime / curveTime + start;
					break;
				}
			}
			else
				value = end;
			computed = true;
		}
		
		return value;
	}

	public final boolean isFinished()
	{
		return elapsed > duration;
	}
	
	public final boolean isStarted()
	{
		return elapsed > 0;
	}
}
