package com.evvalor.androideye.data;

import java.util.List;

/**
 * FoldFunction adapts a two-argument call to a typed fold over a List.
 */
public class FunctionHolder
{
   /**
    * Extension of rx.functions.Func2 that specifies a List as the first parameter.
    *
    * @param <In> the element type of the list.
    * @param <Result> the type returned by the result of the function.
    */
   static interface FoldFunction<In, Result> extends rx.functions.Func2
   {
      @Override
      default Object call(Object list, Object accum)
      {
         // The first argument must be a List, or this cast throws ClassCastException.
         return fold((List) list, (Result) accum);
      }

      Result fold(List<In> l, Result accum);
   }
}
