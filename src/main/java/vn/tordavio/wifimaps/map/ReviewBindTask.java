package vn.tordavio.wifimaps.map;

/**
 * Runnable executor task providing simple service to bind Review object and
 * it's pictures to view components.
 */
class ReviewBindTask implements Runnable
{
    final ReviewHolder holder;
    final ReviewListAdapter adapter;
    
    ReviewBindTask(ReviewListAdapter adapter, ReviewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run()
    {
        // Runs on an executor thread, where bind may block while photos load.
        holder.bind();
    }
}
