-- The entities that the cost-driver formula reads, one flattened table each, one row per entry line
create table if not exists cad_costdriver (
    id bigint primary key,
    allocclass varchar(20)
);
create table if not exists bd_period (
    id bigint primary key,
    begindate date,
    enddate date
);
create table if not exists sca_diycostdriver (
    costdriver bigint,
    org bigint,
    manuorg bigint,
    appnum varchar(50),
    effectperiod bigint,
    costaccount bigint,
    effectdate date,
    expdate date,
    entryentity_matnum bigint,
    entryentity_entryqty decimal(23,10)
);
