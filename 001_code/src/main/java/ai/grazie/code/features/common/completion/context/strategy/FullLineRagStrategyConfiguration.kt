package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.extractor.FullLineRagContextExtractor
import ai.grazie.code.features.common.completion.context.path.AggregatedPathCollector
import ai.grazie.code.features.common.completion.context.path.PathCollector

/**
 * Configuration for [fullLineRagStrategy].
 *
 * @param currentFileLengthLimit Maximum length (in characters) of the current file to use for context.
 *    See [ContextCollectionStrategy.Configuration] for details.
 * @param fileSizeLimit The maximum size (in bytes) of files from which to retrieve context. Files larger than this limit
 *    will be ignored during context collection.
 * @param pathCollectorConcurrency The number of workers used to parallelize path collection. Higher values may improve context
 *    collection speed when handling many files.
 * @param fromTheSameFile Whether to collect context chunks from snippets located in the same file as the current request.
 * @param chunkSize The number of lines in each context chunk.
 * @param chunkStride The number of lines between starting points of consecutive chunks. Higher values result in less
 *    overlap between chunks.
 * @param dropLast If true, skips a partial remainder chunk at the end of the document.
 *    Default value = `false`.
 * @param chunkContinuationSize Maximum number of lines in each context chunk after the last line matched.
 * @param chunksFilterThreshold The minimum similarity threshold for including chunks in the context.
 * @param maxChunksToRetrieve The maximum number of chunks to include in the context.
 * @param maxChunksNumber The maximum number of chunks that can be retrieved from the same file.
 * @see [ai.grazie.code.features.common.completion.context.extractor.FullLineRagContextExtractor]
 */
public data class FullLineRagStrategyConfiguration(
    val currentFileLengthLimit: Int = ContextCollectionStrategy.Configuration.DEFAULT_CURRENT_FILE_LENGTH_LIMIT,
    val fileSizeLimit: Long = PathCollector.Configuration.DEFAULT_FILE_SIZE_LIMIT,
    val pathCollectorConcurrency: Int = AggregatedPathCollector.DEFAULT_CONCURRENCY,
    val fromTheSameFile: Boolean = DEFAULT_FROM_THE_SAME_FILE,

    val chunkSize: Int = FullLineRagContextExtractor.Configuration.DEFAULT_CHUNK_SIZE,
    val chunkStride: Int = FullLineRagContextExtractor.Configuration.DEFAULT_CHUNK_STRIDE,
    val dropLast: Boolean = FullLineRagContextExtractor.Configuration.DEFAULT_DROP_LAST,
    val chunkContinuationSize: Int = FullLineRagContextExtractor.Configuration.DEFAULT_CHUNK_CONTINUATION_SIZE,

    val chunksFilterThreshold: Double = DEFAULT_CHUNKS_FILTER_THRESHOLD,
    val maxChunksToRetrieve: Int = DEFAULT_MAX_CHUNK_TO_RETRIEVE,
    val maxChunksNumber: Int = DEFAULT_MAX_CHUNKS_NUMBER,
) {
    init {
        // A zero or negative chunkSize throws IllegalArgumentException at construction, before any
        // extractor or scorer is built from it. No other field is checked here.
        require(chunkSize > 0) { "chunkSize must be > 0" }
    }

    /**
     * Only currentFileLengthLimit reaches the common strategy configuration.
     */
    public val commonStrategyConfiguration: ContextCollectionStrategy.Configuration
        get() = ContextCollectionStrategy.Configuration(currentFileLengthLimit)

    /**
     * Carries only fileSizeLimit, in bytes. One instance type is shared by both the recent-files
     * and path-distance collectors.
     */
    public val pathCollectorConfiguration: PathCollector.Configuration
        get() = PathCollector.Configuration(fileSizeLimit)

    /**
     * Built anew on every read, carrying only the four chunking fields. chunkSize also goes
     * straight to the scorer in fullLineRagStrategy.
     */
    public val extractorConfiguration: FullLineRagContextExtractor.Configuration
        get() = FullLineRagContextExtractor.Configuration(
            chunkSize = chunkSize,
            chunkStride = chunkStride,
            dropLast = dropLast,
            chunkContinuationSize = chunkContinuationSize
        )

    /**
     * Same-file context is off by default, so CurrentPathCollector is left out of the aggregated
     * collectors. With the per-file cap of 15, filling all 1024 slots needs chunks from at least
     * 69 files (1024 / 15 = 68.3, rounded up).
     */
    public companion object {
        /**
         * @see [FullLineRagStrategyConfiguration.fromTheSameFile]
         */
        public const val DEFAULT_FROM_THE_SAME_FILE: Boolean = false

        /**
         * @see [FullLineRagStrategyConfiguration.chunksFilterThreshold]
         */
        public const val DEFAULT_CHUNKS_FILTER_THRESHOLD: Double = 0.1

        /**
         * @see [FullLineRagStrategyConfiguration.maxChunksToRetrieve]
         */
        public const val DEFAULT_MAX_CHUNK_TO_RETRIEVE: Int = 1024

        /**
         * @see [FullLineRagStrategyConfiguration.maxChunksNumber]
         */
        public const val DEFAULT_MAX_CHUNKS_NUMBER: Int = 15
    }
}
