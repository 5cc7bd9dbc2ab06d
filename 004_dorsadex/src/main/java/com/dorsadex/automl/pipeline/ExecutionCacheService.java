/*
 * Keeps one process-wide cache of objects, each built on demand by a supplied factory, keyed by
 * string and paired with a destructor. getOrCreate builds and stores an object under the lock the
 * first time a key is seen, then returns the stored one. It returns a fresh, uncached object when
 * the key is null or the training flag is set. invalidate runs each stored destructor under the
 * same lock and empties the map, and a JVM shutdown hook calls it at exit.
 */
package com.dorsadex.automl.pipeline;

import com.google.common.base.Preconditions;

import java.lang.invoke.MethodHandles;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache service for objects created by key; cached objects are closed on invalidation or shutdown.
 * Caching is bypassed while training.
 */
public class ExecutionCacheService {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private Map<String, CacheItem> cache = new ConcurrentHashMap<>();
    private final Lock lock = new ReentrantLock();
    private boolean isTraining;

    public static ExecutionCacheService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the singleton is built when getInstance first touches this class. Class
     * initialization makes that construction happen once, even across threads.
     */
    private static class InstanceHolder {
        public static final ExecutionCacheService instance = new ExecutionCacheService();
    }

    private ExecutionCacheService() {
        Runtime.getRuntime().addShutdownHook(new Thread(this::invalidate));
    }

    public <T> T  getOrCreate(String key, Supplier<T> factory, Consumer<T> destructor) {
        Preconditions.checkArgument(factory != null, "Object factory is null.");

        if (key == null) {
            logger.warn("Cache key is null");
            return factory.get();
        }
        // Objects returned from this branch are never stored, so invalidate never runs their
        // destructor; the caller owns them.
        if (isTraining) {
            return factory.get();
        }
        T item;

        // The check and the insert happen under one lock, so concurrent calls for the same key run
        // the factory only once while that entry stays cached.
        try {
            lock.lock();

            if (!cache.containsKey(key)) {
                item = factory.get();
                Preconditions.checkNotNull(item, "Factory have produced null object");
                cache.put(key, new CacheItem<>(key, item, destructor));
            }

            item = (T)cache.get(key).getItem();
        } finally {
            lock.unlock();
        }

        return item;
    }

    public boolean isTraining() {
        return isTraining;
    }

    public void setTraining(boolean training) {
        isTraining = training;
    }

    public void invalidate() {
        try {
            lock.lock();
            logger.info("Clean up cached objects: {}", cache.size());
            cache.values().forEach(CacheItem::close);
            cache.clear();
        } finally {
            lock.unlock();
        }
    }

    public static class CacheItem<T> {
        private String key;
        private T item;
        private Consumer<T> onClose;

        CacheItem(String key, T item, Consumer<T> onClose) {
            this.key = key;
            this.item = item;
            this.onClose = onClose;
        }

        public T getItem() {
            return item;
        }

        /**
         * A failing destructor is logged and swallowed, so invalidate still closes the remaining
         * items and clears the map.
         */
        public void close() {
            if (onClose != null) {
                try {
                    onClose.accept(item);
                } catch (Exception e) {
                    logger.warn("Failed to close cached item: {}: {}", key, e);
                }
            }
        }
    }
}
