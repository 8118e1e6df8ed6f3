/*
 * Describes work to run: an id, a WorkSpec and a set of tags. Builder starts each request with a
 * random UUID, a WorkSpec tied to that id and the worker class name, and the class name as a tag.
 * build() creates the request and rejects expedited work that has a delay or constraints other
 * than network and storage. It then gives the builder a new id and WorkSpec, so a following
 * build() yields a separate request.
 */
package app.work;

import androidx.work.ListenableWorker;

import app.work.model.WorkSpec;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class WorkRequest {

    public UUID id;
    public WorkSpec workSpec;
    public Set<String> tags;

    public WorkRequest(UUID id, WorkSpec workSpec, HashSet tags) {
        this.id = id;
        this.workSpec = workSpec;
        this.tags = tags;
    }

    public static abstract class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        public UUID id;
        public HashSet tags;
        public WorkSpec workSpec;

        public Builder(Class<? extends ListenableWorker> workerClass) {
            tags = new HashSet();
            id = UUID.randomUUID();
            this.workSpec = new WorkSpec(this.id.toString(), workerClass.getName());
            this.tags.add(workerClass.getName());
        }

        public final OneTimeWorkRequest build() {
            // The cast means build() works only on OneTimeWorkRequest.Builder instances; any other
            // subclass throws ClassCastException. The request is created before the checks, so a
            // failed check discards it.
            OneTimeWorkRequest workRequest = new OneTimeWorkRequest((OneTimeWorkRequest.Builder) this);
            Constraints constraints = workSpec.constraints;
            boolean hasConstraints = constraints.contentUriTriggers.triggers.size() > 0 || constraints.deviceIdle
                    || constraints.batteryNotLow || constraints.charging ? true : false;
            WorkSpec spec = workSpec;
            // Constraints are checked first, so expedited work with both charging and a delay
            // fails with the constraints message.
            if (spec.expedited) {
                if (hasConstraints)
                    throw new IllegalArgumentException("Expedited jobs only support network and storage constraints");
                else if (spec.initialDelay > 0L)
                    throw new IllegalArgumentException("Expedited jobs cannot be delayed");
            }
            this.id = UUID.randomUUID();
            // workSpec on the next line is the new field value, so the new id goes into the new
            // WorkSpec, not the one held by the returned request.
            this.workSpec = new WorkSpec(workSpec);
            workSpec.id = this.id.toString();
            return workRequest;
        }

    }
}
