package unnamed;

import java.util.Hashtable;

/**
 * Keeps at most capacity keys, recording insertion order in a separate list so entries can be
 * evicted or read by position.
 */
public final class ObjectCache {

    private Hashtable table;              // 底层哈希表
    private ByteList order;               // 有序列表，记录键值插入顺序
    private int capacity;                 // 最大容量
    private byte evictIndex;              // 超出容量时，要移除的元素索引
    /**
     * Sentinel stored in place of null values; compared by identity, so a caller storing its own
     * Integer 1 is returned as is.
     */
    private static Integer NULL = new Integer(1); // 用于表示 null 值的特殊常量

    public ObjectCache(int capacity) {
        this.capacity = capacity;
        this.table = new Hashtable(capacity);
        // The list is created with the same capacity; the second argument is passed through as
        // given.
        this.order = new ByteList(capacity, 3);
    }

    /**
     * 插入或更新缓存
     *
     * @param key   键
     * @param value 值（若为 null，则存储为特殊常量）
     */
    public final void put(String key, Object value) {
        if (value == null) {
            value = NULL; // 存储 null 值为特殊常量
        }
        table.put(key, value); // 放入哈希表
        // Re-putting an existing key appends it to the order list again, so one key can hold
        // several positions and size() counts each.
        order.add(key);       // 记录键的插入顺序
        // Only one entry is evicted per put, so the count stays at most one over capacity after
        // each call.
        if (order.size() > capacity) {
            removeAt(evictIndex); // 如果超过最大容量，移除淘汰索引处的元素
        }
    }

    /**
     * 按索引移除缓存
     *
     * @param index 索引
     */
    public final void removeAt(int index) {
        Object key = order.get(index); // 获取指定索引的键名
        order.removeAt(index);         // 从顺序列表中移除对应的索引
        table.remove(key);         // 从哈希表中移除对应的键值对
    }

    /**
     * 按键名移除缓存
     *
     * @param key 键名
     */
    public final void remove(String key) {
        order.remove(key); // 从顺序列表中移除对应的键名
        table.remove(key);  // 从哈希表中移除对应的键值对
    }

    /**
     * 按索引获取缓存值
     *
     * @param index 索引
     * @return 缓存的值（若为 NULL 常量，则返回 null）
     */
    public final Object getAt(int index) {
        Object key = order.get(index); // 获取指定索引的键名
        Object value = table.get(key); // 获取对应键的值
        return (value == NULL) ? null : value; // 如果值为 NULL，返回 null
    }

    /**
     * 按键名获取缓存值
     *
     * @param key 键名
     * @return 缓存的值（若为 NULL 常量，则返回 null）
     */
    public final Object get(String key) {
        Object value = table.get(key); // 获取对应键的值
        return (value == NULL) ? null : value; // 如果值为 NULL，返回 null
    }

    /**
     * 检查缓存中是否存在指定键
     *
     * @param key 键名
     * @return 是否存在该键
     */
    public final boolean containsKey(String key) {
        return table.containsKey(key); // 检查哈希表中是否存在该键
    }

    /**
     * 清空缓存
     */
    public final void clear() {
        order.clear();  // 清空顺序列表
        table.clear();  // 清空哈希表
    }

    /**
     * 获取当前缓存的元素数量
     *
     * @return 缓存的大小
     */
    public final int size() {
        return order.size(); // 返回顺序列表的大小
    }

    /**
     * 设置淘汰策略的索引
     *
     * @param index 要淘汰的索引位置
     */
    public final void setEvictIndex(int index) {
        // Stored as a byte, so indexes above 127 wrap; with capacity 200, setEvictIndex(130)
        // stores -126.
        this.evictIndex = (byte) index; // 设置淘汰索引
    }

    /**
     * 获取当前的淘汰索引
     *
     * @return 当前的淘汰索引
     */
    public final byte getEvictIndex() {
        return this.evictIndex;
    }

}
