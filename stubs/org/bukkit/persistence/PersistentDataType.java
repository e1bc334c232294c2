// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.persistence;

/** Converts a complex value to a stored primitive and back. */
public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = new Simple<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new Simple<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new Simple<>(Long.class);
    PersistentDataType<Byte, Byte> BYTE = new Simple<>(Byte.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    P toPrimitive(C complex, PersistentDataAdapterContext context);

    C fromPrimitive(P primitive, PersistentDataAdapterContext context);

    /** A type stored as itself. */
    final class Simple<T> implements PersistentDataType<T, T> {

        private final Class<T> type;

        public Simple(Class<T> type) {
            this.type = type;
        }

        @Override
        public Class<T> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<T> getComplexType() {
            return type;
        }

        @Override
        public T toPrimitive(T complex, PersistentDataAdapterContext context) {
            return complex;
        }

        @Override
        public T fromPrimitive(T primitive, PersistentDataAdapterContext context) {
            return primitive;
        }
    }
}
