package kotlin.collections;

import java.util.List;

/**
 * Facade that only forwards each call to a split implementation class, with no logic of its own.
 */
public abstract class CollectionsKt extends CollectionsKt___CollectionsKt {
   public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
      return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, defaultSize);
   }

   public static List listOf(Object... elements) {
      return CollectionsKt__CollectionsKt.listOf(elements);
   }

   public static List optimizeReadOnlyList(List list) {
      return CollectionsKt__CollectionsKt.optimizeReadOnlyList(list);
   }

   public static void throwIndexOverflow() {
      CollectionsKt__CollectionsKt.throwIndexOverflow();
   }

   public static List zip(Iterable first, Iterable second) {
      return CollectionsKt___CollectionsKt.zip(first, second);
   }
}
